/*
 * For every player history whose uuid is found in the core's player list, this task sets the mode
 * from dimensionState to the context's normal, nether or end mode. It then calls updateChunk for
 * each of the history's chunks that is still in FlagProvider.loadedChunks. It depends on
 * EnvironmentTagger having set dimensionState.
 */
package ixveza;

import java.util.Iterator;

class ViewerSyncTask implements Runnable {
    	final DimensionTaskContext owner;
    	ViewerSyncTask(DimensionTaskContext owner) {this.owner = owner;}
		@Override
		public void run() {
			
			Iterator<PlayerHistory> histIter = owner.core.histories.values().iterator();
			while(histIter.hasNext()) {

				PlayerHistory history = histIter.next();
				boolean isViewing = PluginCore2.instance.players.contains(history.uuid);
				if(!isViewing) continue;
				// Codes other than 0, 1 and 2 leave the previous mode in place.
				switch(history.dimensionState) {
				case 0:
					history.mode = owner.normalMode;
				break;
				case 1:
					history.mode = owner.netherMode;
				break;
				case 2:
					history.mode = owner.endMode;
				break;
				}
			
			Iterator<ChunkKey> chunkIter = history.chunks.iterator();
				while(chunkIter.hasNext()) {
					ChunkKey key = chunkIter.next();
					// The lookup matches by coordinates and world through ChunkKey.equals, so a
					// different key object for the same chunk still matches.
					if(FlagProvider.loadedChunks.containsKey(key)) {
						owner.updateChunk(history, true, key, null, false);
					}
				}
			}
		}
	}
