/*
 * Holds either a live Player or, when none is given, a name and a PlayerState looked up by that
 * name. Accessors read from the Player when one is held and PluginCore2.getValue() is null, and
 * otherwise return the stored name and location fields. Playerless instances stay in a static set
 * until unregister removes them.
 */
package ixveza;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class TrackedPlayer
{
	public Player player;
	public String name;
	public PlayerState cache;
	public Location location;
	/**
	 * Raw HashSet; TrackedPlayer does not override equals or hashCode, so membership is by object
	 * identity.
	 */
	public static Set registry;
	private static final String[] strings;
	
	static 
	{
		TrackedPlayer.registry = new HashSet();
	}
	
	public TrackedPlayer(final Player player) {
		// When getValue() is non-null only player is set, leaving name, cache and location null.
		if (PluginCore2.getValue() == null) {
			this.name = TrackedPlayer.strings[1];
			if (player == null) {
				this.name = TrackedPlayer.strings[0];
				this.player = null;
				this.cache = PlayerState.fromName(this.name);
				TrackedPlayer.registry.add(this);
				return;
			}
		}
		this.player = player;
	}
	
	public void unregister() {
		TrackedPlayer.registry.remove(this);
	}
	
	public boolean hasPlayer() {
		return this.player != null;
	}
	
	public Location getLocation() {
		if (PluginCore2.getValue() == null && this.hasPlayer()) {
			return this.player.getLocation();
		}
		return this.location;
	}
	
	public String getName() {
		if (PluginCore2.getValue() == null && this.hasPlayer()) {
			return this.player.getName();
		}
		return this.name;
	}
	
	// Decodes the class's string table; each chunk is prefixed by the length of the next one.
	private static String[] decodeStrings() {
		String[] decoded = new String[2];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 8;
		int offset = -1;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
					case 0:
						key = 84;
						break;
					case 1:
						key = 25;
						break;
					case 2:
						key = 80;
						break;
					case 3:
						key = 34;
						break;
					case 4:
						key = 54;
						break;
					case 5:
						key = 84;
						break;
					default:
						key = 81;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (13 ^ key));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) >= dataLength) {
				return decoded;
			}
			// The character after each chunk holds the next chunk's length; the offset++ at the
			// loop top then skips past it.
			chunkLength = data.charAt(offset);
		}
	}
	
	static {
		strings = decodeStrings();
	}
}
