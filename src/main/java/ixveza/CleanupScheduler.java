package ixveza;

import com.shampaggon.crackshot.CSUtility;
import com.shampaggon.crackshot.events.WeaponDamageEntityEvent;
import com.shampaggon.crackshot.events.WeaponShootEvent;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class CleanupScheduler implements Listener {
    CSUtility utility;
    private static final String[] strings;

    @EventHandler
    public void onWeaponDamage(WeaponDamageEntityEvent event) {
        Entity damager = event.getDamager();
        if (!(damager instanceof Player)) {
            return;
        }
        final Player player = (Player) damager;
        PluginCore2.trackedPlayers.add(player.getName());
        new ExpiredPlayerCleanupTask(this, player).runTaskLater(PluginCore2.plugin, (long) (PluginCore2.config.getDouble(strings[0]) * PluginCore2.tps / 20.0));
    }

    @EventHandler
    public void onWeaponShoot(WeaponShootEvent event) {
        Player player = event.getPlayer();
        if (!(player instanceof Player)) {
            return;
        }
        PluginCore2.trackedPlayers.add(player.getName());
        new RecentPlayerCleanupTask(this, player).runTaskLater(PluginCore2.plugin, (long) (PluginCore2.config.getDouble(strings[1]) * PluginCore2.tps / 20.0));
    }

    static {
        // Decode the packed string table of length-prefixed chunks
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '$';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 116;
                        break;
                    case 1:
                        mask = 58;
                        break;
                    case 2:
                        mask = 48;
                        break;
                    case 3:
                        mask = 16;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 49;
                        break;
                    default:
                        mask = 63;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (127 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
            } else {
                break;
            }
        }
        strings = decoded;
    }
}
