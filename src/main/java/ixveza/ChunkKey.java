/*
 * ChunkKey identifies a chunk by its coordinates and world so it can serve as a hash key. It also
 * carries the chunk object and an owner, but equality ignores both. ViewerSyncTask uses it to look
 * up FlagProvider.loadedChunks.
 */
package ixveza;

import org.bukkit.Chunk;
import org.bukkit.World;

public class ChunkKey {
    	public int chunkX, chunkZ;
    	public World world;
    	public Chunk chunk;
    	final FlagProvider owner;
    	
    	public ChunkKey(FlagProvider owner, World world, int cx, int cz, Chunk chunk) {
    		this.owner = owner;
    		this.chunkX = cx;
    		this.chunkZ = cz;
    		this.world = world;
    		this.chunk = chunk;
    	}
    	
    	@Override
    	public int hashCode() {
    		// The hash XORs the two coordinates, so (3,5) and (5,3) both give 6, and so does every
    		// world. Equal keys still hash alike because equals compares these same coordinates.
    		return chunkX^chunkZ;
    	}
    	
    	@Override
    	public boolean equals(Object o) {
    		if(this == o) return true;
    		if(null == o) return false;
    		if(getClass() != o.getClass()) return false;
    		ChunkKey ck = (ChunkKey)o;
    		if(chunkX != ck.chunkX) return false;
    		if(chunkZ != ck.chunkZ) return false;
    		// Worlds are compared by reference identity, not by equals.
    		if(world != ck.world) return false;
    		return true;
    	}
    }
