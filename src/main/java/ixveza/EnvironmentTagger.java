/*
 * Each run refreshes owner.limit from config, defaulting to 1, then records each tracked player's
 * current dimension in their PlayerHistory. It uses 0 for the overworld, 1 for the nether and 2
 * for the end. ViewerSyncTask reads this code to choose the mode for each history.
 */
package ixveza;

import java.util.Iterator;

import org.bukkit.World.Environment;
import org.bukkit.entity.Player;

class EnvironmentTagger implements Runnable {
    	final DimensionTaskContext owner;
    	EnvironmentTagger(DimensionTaskContext owner) {this.owner = owner;}
		@Override
		public void run() {
			owner.limit = owner.config.getInt(text, 1);
			Iterator<Player> iter = PluginCore2.instance.players.iterator();
			while(iter.hasNext()) {
				Player p = iter.next();
				PlayerHistory his = PlayerHistory.forPlayer(p);
				// Any other environment leaves dimensionState at whatever it held before.
				Environment e = p.getWorld().getEnvironment();
				if(e.equals(Environment.NORMAL)) {
					his.dimensionState = 0;
				} else if(e.equals(Environment.NETHER)) {
					his.dimensionState = 1;
				} else if(e.equals(Environment.THE_END)) {
					his.dimensionState = 2;
				}
			}
		}
		
		private static final String text;
		static {
			// Each character is XORed with a position-dependent key
			char[] chars = "".toCharArray();
			int[] keys = {49, 2, 4, 43, 40, 99, 24};
			int i = 0;
			do {
				chars[i] = (char) (chars[i] ^ (49 ^ keys[i % 7]));
				i++;
			} while(i < chars.length);
			text = new String(chars).intern();
		}
	}
