package ixveza;

import org.bukkit.Chunk;
import org.bukkit.entity.Player;

/**
 * Sends a chunk to the client
 */
class ChunkSendTask implements Runnable {
	final FlagProvider tracker;
	private final Chunk chunk;
	private final Player player;

	/**
	 * Constructor
	 * @param tracker owning tracker
	 * @param chunk chunk to send
	 * @param player player to send chunk to
	 */
	ChunkSendTask(FlagProvider tracker, Chunk chunk, Player player) {
		this.tracker = tracker;
		this.chunk = chunk;
		this.player = player;
	}

	@Override
	public void run() {
		this.tracker.sendChunk(this.chunk, this.player);
	}
}
