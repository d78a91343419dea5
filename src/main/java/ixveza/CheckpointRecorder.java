/*
 * Every server tick, stores each listed player's location and sneaking state as a new MarkedPoint
 * in lastPoint, passing the previous sneakFlag along and then resetting it so each flag is used
 * once.
 */
package ixveza;

import org.bukkit.entity.Player;

class CheckpointRecorder implements Runnable {
    
    final GameManager owner;
    private final PluginCore2 plugin;
    
    CheckpointRecorder(GameManager owner, PluginCore2 plugin) {
        this.owner = owner;
        this.plugin = plugin;
    }
    @Override
    public void run() {
        for (Object obj: plugin.players) {
            Player player = (Player) obj;
            PlayerState ps = PlayerState.forPlayer(player);
            ps.lastPoint = new MarkedPoint(owner,player.getLocation(), player.isSneaking(), ps.sneakFlag);
            ps.sneakFlag = false;
        }
    }
}
