/*
 * Runnable that hands a player, three decoded strings, the player's alerts setting and a range to
 * the core's Checker2.check. The strings are decoded once, during static initialisation, before
 * any task can run.
 */
package ixveza;

import org.bukkit.entity.Player;

class NotifyTask implements Runnable
{
	final PluginHost owner;
	private final Player player;
	private final PlayerState settings;
	private final double range;
	private static final String[] strings;
	
	NotifyTask(PluginHost owner, Player player, PlayerState settings, double range)
	{
		this.owner = owner;
		this.player = player;
		this.settings = settings;
		this.range = range;
	}
	
	@Override
	public void run()
	{
		Checker2 checker = PluginHost.getCore(this.owner).checker;
		// Passes the decoded strings in the order 2, 0, 1 rather than their table order.
		checker.check(this.player, strings[2], strings[0], strings[1], this.settings.alerts, this.range);
	}
	
	// Decodes the class's string table; each chunk is prefixed by the length of the next one.
	private static String[] decodeStrings() {
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 10;
		int offset = -1;
		while (true) {
			offset++;
			// Each pass cuts a chunk, XORs every character with 59 combined with a key that
			// repeats every seven positions, and stores the result; the character after the chunk
			// gives the next chunk's length, and decoding stops once the offset reaches the end.
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
					case 0:
						key = 91;
						break;
					case 1:
						key = 2;
						break;
					case 2:
						key = 14;
						break;
					case 3:
						key = 8;
						break;
					case 4:
						key = 112;
						break;
					case 5:
						key = 86;
						break;
					default:
						key = 17;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (59 ^ key));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) >= dataLength) {
				return decoded;
			}
			chunkLength = data.charAt(offset);
		}
	}
	
	static {
		strings = decodeStrings();
	}
}
