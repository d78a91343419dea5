/*
 * Task that releases slot 0 of the player state's path, moves the second path node into the first
 * slot, and then has the plugin update the player's path. When the flag is enabled, it acts only
 * if the expected node is still in one of the first two slots.
 */
package ixveza;

import org.bukkit.entity.Player;

class SwapSlotTask implements Runnable {
  final PluginMain owner;
  private final PlayerState data;
    private final PathNode expected;
private final Player player;

    SwapSlotTask(PluginMain pm, PlayerState state, PathNode node, Player p) {
        owner = pm;
        data = state;
        expected = node;
            player=p;
    }

    public void run() {
      boolean enabled = Flags.isEnabled2();
        PathNode node = data.pathNodes[0];
        if (enabled) {
            if (node != expected && data.pathNodes[1] != expected) {
                return;
            }
            // In that mode the null test below checks slot 1 instead of slot 0.
            node = data.pathNodes[1];
        }
        if (node != null) {
            owner.releaseSlot(data, 0);
            data.pathNodes[0] = data.pathNodes[1];
        }
        // This runs whenever the early return is not taken, even if no node was shifted.
        owner.updatePath(player, data, false);
    }
}
