/*
 * Repeatedly resends the real state of blocks around each tracked player, so that player sees the
 * actual block at those positions. A block qualifies when its type is in plugin.checker.blockTypes
 * and FlagProvider.visibility reports it visible from the player's eye. run is gated by a boolean
 * setting read with configKey. When that setting is true and the flag is not set, the radius is 5,
 * so each player's scan covers an 11 by 11 by 11 cube of 1331 positions.
 */
package ixveza;

import java.util.Iterator;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

class XRayRevealTask implements Runnable {
    XRayRevealTask(AntiXray plugin){
        this.plugin = plugin;
    }
    final AntiXray plugin;
    /**
     * Config key for the enable setting, filled once by the static initializer below.
     */
    private static final String configKey;
    // decodes the config key with key 39
    static {
        char[] s = "".toCharArray();
        int c = s.length, index = 0, key = 39;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 104;
                    break;
                case 1:
                    mask = 94;
                    break;
                case 2:
                    mask = 10;
                    break;
                case 3:
                    mask = 42;
                    break;
                case 4:
                    mask = 118;
                    break;
                case 5:
                    mask = 20;
                    break;
                default:
                    mask = 127;
                    break;
            }
            s[index] = (char) (s[index] ^ (key ^ mask));
            ++index;
        } while (index < c);
        configKey = new String(s).intern();
    }

    @Override
    public void run() {
        final boolean flagged=FlagProvider.checkFlag();
        // A radius of 0 means the setting is false or absent, and the whole pass is skipped.
        int radius = plugin.configStore.getBoolean2(configKey, false) ? (flagged ? 1 : 5) : 0;
        if (flagged || radius > 0) {
            Iterator<Player> players = plugin.checker.players.iterator();
            // with the flag set, every loop runs its first pass without checking its condition, once a player is tracked
            boolean skipCheck = flagged && players.hasNext();
            while (skipCheck || players.hasNext()) {
                skipCheck = false;
                Player player = players.next();
                Location pLoc = player.getLocation();
                for (int x = -radius; (flagged && x == -radius) || x <= radius; ++x) {
                    for (int y = -radius; (flagged && y == -radius) || y <= radius; ++y) {
                        for (int z = -radius; (flagged && z == -radius) || z <= radius; ++z) {
                            // clone keeps pLoc unchanged, because Location.add changes the
                            // location in place; without it the offsets would add up across
                            // iterations.
                            Block block = pLoc.clone().add(x, y, z).getBlock();
                            boolean visible = plugin.checker.blockTypes.contains(block.getType());
                            // The type check comes first, so the visibility test runs only for
                            // listed block types.
                            if (!flagged && visible) {
                                // The target is the block centre, because getLocation returns the
                                // block's minimum corner, and adding 0.5 on each axis moves to the
                                // middle.
                                visible = FlagProvider.visibility.isVisible(player, player.getEyeLocation(),
                                        block.getLocation().add(0.5, 0.5, 0.5));
                            }
                            if (visible) {
                                // This sends the server's current block data, which replaces any
                                // substituted view the player holds for that position.
                                player.sendBlockChange(block.getLocation(), block.getBlockData());
                            }
                        }
                    }
                }
            }
        }
    }
}
