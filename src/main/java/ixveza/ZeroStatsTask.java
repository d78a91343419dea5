/*
 * Defers one action for a player until the task is run. When run, it builds a text from entries of
 * a static string table around the stored message and symbol, then passes it, two other table
 * entries and the offsets to owner.modelStore.handler.dispatch. When dispatch returns true, it
 * zeroes one row of the player's speedSamples, one column for each entry in owner.networks. The
 * string table is filled once, when the class is initialised.
 */
package ixveza;

import org.bukkit.entity.Player;

class ZeroStatsTask implements Runnable {
	final ListenerRegistry owner;
	private final Player player;
	private final String message;
	private final char symbol;
	private final double offsetX;
	private final double offsetY;
	private final PlayerState data;
	private final int index;
	private static final String[] strings;

	// Decodes the string table from two packed blocks.
	static {
		String[] table = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = 2;
		int pos = -1;

		while (true) {
			String part = packed.substring(++pos, pos + partLength);
			table[count++] = decode(part, 86);
			if ((pos += partLength) >= packedLength) {
				break;
			}
			partLength = packed.charAt(pos);
		}

		packed = "";
		packedLength = packed.length();
		partLength = 8;
		pos = -1;

		while (true) {
			String part = packed.substring(++pos, pos + partLength);
			table[count++] = decode(part, 107);
			if ((pos += partLength) >= packedLength) {
				break;
			}
			partLength = packed.charAt(pos);
		}

		strings = table;
	}

	/**
	 * Each character is XORed with key XOR a mask that cycles through seven fixed values by
	 * position mod 7. The result is interned, so equal results share one String instance.
	 */
	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		int position = 0;
		do {
			int mask;
			switch (position % 7) {
				case 0:
					mask = 83;
					break;
				case 1:
					mask = 86;
					break;
				case 2:
					mask = 97;
					break;
				case 3:
					mask = 76;
					break;
				case 4:
					mask = 92;
					break;
				case 5:
					mask = 38;
					break;
				default:
					mask = 20;
					break;
			}
			chars[position] = (char) (chars[position] ^ (key ^ mask));
			position++;
		} while (position < chars.length);
		return new String(chars).intern();
	}

	ZeroStatsTask(ListenerRegistry owner, Player player, String message, char symbol2, double offsetX, double offsetY,
			PlayerState data, int index) {
		this.owner = owner;
		this.player = player;
		this.message = message;
		this.symbol = symbol2;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.data = data;
		this.index = index;
	}

	@Override
	public void run() {
		boolean handled = this.owner.modelStore.handler.dispatch(player, ZeroStatsTask.strings[3],
				String.valueOf(new StringBuilder(ZeroStatsTask.strings[2]).append(message)
						.append(ZeroStatsTask.strings[0]).append(symbol).append("")),
				ZeroStatsTask.strings[1], offsetX, offsetY);
		// When dispatch returns false, the samples stay untouched.
		if (!handled) {
			return;
		}

		// reset this row of samples
		for (int column = 0; column < owner.networks.size(); column++) {
			data.speedSamples[index][column] = 0.0;
		}
	}
}
