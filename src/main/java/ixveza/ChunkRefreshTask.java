package ixveza;

import org.bukkit.Chunk;

/**
 * Refreshes a chunk for a player if the config option allows it
 */
class ChunkRefreshTask implements Runnable {
	final FlagProvider tracker;
	private final PlayerState playerData;
	private final Chunk chunk;

	/**
	 * @param tracker owning tracker
	 * @param data player data to refresh chunk for
	 * @param chunk chunk to refresh
	 */
	ChunkRefreshTask(FlagProvider tracker, PlayerState data, Chunk chunk) {
		this.tracker = tracker;
		this.playerData = data;
		this.chunk = chunk;
	}

	@Override
	public void run() {
		if (this.tracker.config.getBoolean2(key, true))
			ChunkRefresher.sender.refresh(this.playerData, false, null, this.chunk, true);
	}

	private static final String key;

	// Decodes the obfuscated string
	static {
		char[] chars = "".toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 79;
				break;
			case 1:
				mask = 39;
				break;
			case 2:
				mask = 85;
				break;
			case 3:
				mask = 48;
				break;
			case 4:
				mask = 96;
				break;
			case 5:
				mask = 100;
				break;
			default:
				mask = 60;
				break;
			}
			chars[i] = (char) (chars[i] ^ (85 ^ mask));
			i++;
		} while (i < chars.length);
		key = new String(chars).intern();
	}
}
