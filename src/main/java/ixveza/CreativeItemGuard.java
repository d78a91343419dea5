/*
 * Watches creative-mode inventory actions and clears the cursor item when an enchantment level or
 * a splash potion effect amplifier exceeds a configured limit, logging the player and item through
 * Config.checker. Message text and config keys are read by index from MSG, built once in the
 * static initializer. The constructor registers the listener and onDisable unregisters it from the
 * creative event's handler list.
 */
package ixveza;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCreativeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;

public class CreativeItemGuard extends BaseAbility implements Listener {
	private static final String[] MSG;

	// Messages and config keys are stored encoded; each packed part is length-prefixed.
	static {
		String[] decoded = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int partLength = 3;
		int seed = 98;
		boolean secondPart = false;
		int index = -1;
		while (true) {
			index++;
			String part = packed.substring(index, index + partLength);
			decoded[count++] = decode(part, seed);
			// The character right after each part gives the next part's length, and the loop's
			// index++ steps past that length character.
			if ((index += partLength) < packedLength) {
				partLength = packed.charAt(index);
				continue;
			}
			// Two packed strings are processed, each with its own seed and first length; the loop
			// stops after the second.
			if (secondPart) {
				break;
			}
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			partLength = ')';
			seed = 86;
			index = -1;
		}
		MSG = decoded;
	}

	private static String decode(String part, int seed) {
		char[] chars = part.toCharArray();
		for (int j = 0; j < chars.length; j++) {
			int key;
			// The key cycles through seven values by character position; XOR with seed^key is its
			// own inverse, so the same routine both encodes and decodes.
			switch (j % 7) {
				case 0:
					key = 101;
					break;
				case 1:
					key = 107;
					break;
				case 2:
					key = 50;
					break;
				case 3:
					key = 120;
					break;
				case 4:
					key = 7;
					break;
				case 5:
					key = 16;
					break;
				default:
					key = 82;
					break;
			}
			chars[j] = (char) (chars[j] ^ (seed ^ key));
		}
		return new String(chars).intern();
	}

	public CreativeItemGuard(String key, String adminPerm) {
		super(AbilityType.IllegalItem, key, adminPerm, MSG[9]);
		super.registerListener(this);
	}

	@Override
    public void onDisable() {
        InventoryCreativeEvent.getHandlerList().unregister(this);
    }

	@EventHandler
	public void onInventoryCreative(InventoryCreativeEvent e) {
		checkCreativeItem(e.getWhoClicked(), e.getCursor(), e);
	}

	public void checkCreativeItem(HumanEntity humanEntity, ItemStack item, InventoryCreativeEvent e) {
		if (!(humanEntity instanceof Player)) {
			return;
		}
		Player p = (Player) humanEntity;
		// Returns early when the checker is enabled for this player and the config flag under
		// MSG[5] is false, which is its default.
		if (Config.checker.isEnabledFor(p) && !super.getBoolean(MSG[5], false)) {
			return;
		}
		boolean whitelisted = Config.settings.whitelist.contains(p.getName());
		if(whitelisted) {
			p.sendMessage(MSG[12]);
		}
		// A null cursor ends the check; whitelisted players are only sent a message.
		if (item == null) {
			if (!Config.settings.whitelist.contains(p.getName())) {
				return;
			}
			p.sendMessage(MSG[3]);
			return;
		}
		if (item.getEnchantments() != null){
            for (Map.Entry<Enchantment, Integer> entry : item.getEnchantments()
                    .entrySet()) {
                int level = entry.getValue();
                int max = super.getInt(MSG[6], 100);
                // A limit of zero or less disables this check; with the default 100, a level of
                // 101 clears the cursor. Each over-limit enchantment writes its own log line.
                if (level > max && max > 0) {
                    
                    e.setCursor(new ItemStack(Material.AIR));
                    
                    Config.checker.log(p.getName()+MSG[10]+item.getType()+MSG[4]+level+MSG[1]);
                }
            }
        }
		int maxAmplifier = super.getInt(MSG[7], 2);
		// A negative limit means no limit: with -1, no amplifier can exceed Integer.MAX_VALUE.
		if (maxAmplifier < 0) {
			maxAmplifier = Integer.MAX_VALUE;
		}
		if (Config.settings.whitelist.contains(p.getName())) {
			p.sendMessage(MSG[2] + item.getType());
		}
		if (!item.getType().equals(Material.SPLASH_POTION)) {
			return;
		}
		PotionMeta meta = (PotionMeta) item.getItemMeta();
		boolean illegal = false;
		int highestAmplifier = 0;
		for (PotionEffect effect : meta.getCustomEffects()) {
			if (whitelisted) {
				p.sendMessage(effect.getType() + MSG[0] + effect.getAmplifier());
			}
			// Math.abs lets negative amplifiers exceed the limit too, but highestAmplifier starts
			// at 0 and records only larger positive values.
			if (Math.abs(effect.getAmplifier()) > maxAmplifier) {
				illegal = true;
				if (effect.getAmplifier() > highestAmplifier){
					highestAmplifier = effect.getAmplifier();	
				}
			}
		}
		if (illegal) {
			e.setCursor(new ItemStack(Material.AIR));
			Config.checker.log(p.getName() + MSG[8]
					+ item.getType() + MSG[11] + highestAmplifier+"");
		}
	}
}
