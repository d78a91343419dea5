/*
 * Registers itself with the gun plugin's charging manager. On each shot it raises the shooter's
 * active-charge count and schedules a ChargeReleaseTask to lower it after a configured delay, so
 * the count tracks shots still inside that window. isCharging always answers true, and shoot
 * always returns false. If registration throws, the handler marks itself disabled, prints the
 * trace and logs the first decoded text.
 */
package ixveza;

import me.zombie_striker.qg.guns.Gun;
import me.zombie_striker.qg.guns.chargers.ChargingHandler;
import me.zombie_striker.qg.guns.chargers.ChargingManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class GunChargingHandler implements ChargingHandler {

	boolean disabled;

	public GunChargingHandler() {
		disabled = false;
		try {
			ChargingManager.add(this);
		} catch (Exception e) {
			disabled =true;
			e.printStackTrace();
			System.out.println(strings[0]);
		}
	}

	public boolean isCharging(Player player) {
		return true;
	}

	public boolean shoot(Gun gun, Player player, ItemStack itemStack) {
		final PlayerState playerData = PlayerState.forPlayer(player);
		playerData.activeCharges++;
		// The delay comes from the config key held in strings[2] and defaults to 5.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(PluginCore2.plugin, new ChargeReleaseTask(this, playerData), PluginCore2.config.getInt(strings[2],5));
		return false;
	}

	public String getName() {
		return strings[1];
	}

	@Override
	public String getDefaultChargingSound() {
		return null;
	}
	private static final String[] strings;
	static {
		// decodes the stored texts, each part prefixed by its length
		String[] s = new String[3];
		int i = 0;
		String t = "";
		int n = "".length();
		int m = '_';
		int j = -1;
		while (true) {
			j++;
			// Each part is cut as m characters starting at j. The first m comes from the '_'
			// character code, and each later m comes from the character that follows the previous
			// part.
			char[] c = t.substring(j, j + m).toCharArray();
			int k = 0;
			do {
				int key;
				switch (k % 7) {
				case 0:
					key = 27;
					break;
				case 1:
					key = 16;
					break;
				case 2:
					key = 1;
					break;
				case 3:
					key = 1;
					break;
				case 4:
					key = 21;
					break;
				case 5:
					key = 82;
					break;
				default:
					key = 77;
					break;
				}
				c[k] = (char) (c[k] ^ (50 ^ key));
				k++;
			} while (k < c.length);
			s[i++] = new String(c).intern();
			if ((j += m) < n) {
				m = t.charAt(j);
				continue;
			}
			break;
		}
		strings = s;
	}
}
