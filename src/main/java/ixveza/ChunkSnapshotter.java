/*
 * Once per run, this task keeps each eligible player's history.chunkSnapshots in step with the
 * loaded chunks in a square around them. It adds snapshots for chunks it has not seen and drops
 * snapshots for chunks that have left the square. A config flag decides which players are
 * eligible, and two config entries pick the radius. The config key strings are rebuilt from packed
 * data in the static initializer.
 */
package ixveza;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.ChunkSnapshot;
import org.bukkit.Location;
import org.bukkit.entity.Player;

class ChunkSnapshotter implements Runnable {
    	final SnapshotTaskContext owner;
    	ChunkSnapshotter(SnapshotTaskContext owner) {this.owner = owner;}
		@Override
		public void run() {
			Iterator<Player> iter2 = owner.core.players.iterator();
			while(iter2.hasNext()) {
				Player viewer = iter2.next();
				PlayerHistory history = PlayerHistory.forPlayer(viewer);
				
				// Players are skipped unless this flag is set, since it defaults to false.
				if(!(owner.config.getBoolean2(strings[2], false))) continue;
				
				// A negative or missing value, which defaults to -1, falls back to the server view
				// distance minus one, so 10 gives 9. Any other value switches to the radius under
				// strings[0], which defaults to 5.
				int range = owner.config.getInt(strings[1], -1);
				if(range < 0) {
					range = Bukkit.getViewDistance() - 1;
				} else {
					range = owner.config.getInt(strings[0], 5);
				}
				CopyOnWriteArrayList<Location> locList = new CopyOnWriteArrayList<Location>();
				// The loops cover (2r+1)² chunk positions, so a radius of 5 gives 121. Each step
				// moves 16 blocks, which is one chunk width.
				for(int x = -range; x <= range; x++) {
					for(int z = -range; z <= range; z++) {
						Location loc1 = viewer.getLocation().add(x*16, 0, z*16);
						Chunk chunk = loc1.getChunk();
						if(!chunk.isLoaded()) {
							continue;
						}
						
						// The key stores chunk coordinates, not block coordinates, in x and z,
						// with y fixed at 0. This makes every position inside one chunk map to the
						// same key.
						Location chunkLoc = new Location(chunk.getWorld(),chunk.getX(), 0, chunk.getZ());
						locList.add(chunkLoc);
						// An existing snapshot is kept and never refreshed, so it stays as it was
						// when first taken.
						if(history.chunkSnapshots.containsKey(chunkLoc)) continue;
						ChunkSnapshot snapshot = viewer.getLocation().add(x*16, 0, z*16).getChunk().getChunkSnapshot();
						history.chunkSnapshots.put(chunkLoc, snapshot);
					}
				}
				// Stale keys are collected first and removed in a second pass, so the map is not
				// changed while its key set is being iterated.
				ArrayList<Location> toRemove = new ArrayList<Location>();
				Iterator<Location> locIter = history.chunkSnapshots.keySet().iterator();
				while(locIter.hasNext()) {
					Location location = locIter.next();
					if(!locList.contains(location)) {
						toRemove.add(location);
					}
				}
				locIter = toRemove.iterator();
				while(locIter.hasNext()) {
					Location location = locIter.next();
					history.chunkSnapshots.remove(location);
				}
				
				
			}
			
		}
		private static final String[] strings;
		static {
			// Packed parts: the first has a fixed length, each later one is prefixed by its length;
			// every character is XORed with a position-dependent key
			String[] la = new String[3];
			// la has three slots, one for each part unpacked below.
			int count = 0;
			String packed = "";
			int packedLength = packed.length();
			char partLength = '\u0016';
			int[] keys = {58, 115, 114, 24, 109, 45, 104};
			int pos = -1;
			while(true) {
				pos++;
				char[] part = packed.substring(pos, pos + partLength).toCharArray();
				int j = 0;
				do {
					// The XOR key cycles through the seven entries of keys by position within the
					// part.
					part[j] = (char) (part[j] ^ (97 ^ keys[j % 7]));
					j++;
				} while(j < part.length);
				la[count++] = new String(part).intern();
				// pos moves past the current part. If data remains, the next character gives the
				// length of the following part.
				if((pos += partLength) < packedLength) {
					partLength = packed.charAt(pos);
					continue;
				}
				break;
			}
			strings = (la);
		}
	}
