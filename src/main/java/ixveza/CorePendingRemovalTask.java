package ixveza;

import org.bukkit.entity.Player;

class CorePendingRemovalTask implements Runnable {
   final PluginCore2 plugin;
   private final Player player;

   CorePendingRemovalTask(PluginCore2 plugin, Player player) {
      this.plugin = plugin;
      this.player = player;
   }

   @Override
   public void run() {
      // Clears the player's pending removal, keyed by name, when the task fires.
      this.plugin.pendingRemovals.remove(this.player.getName());
   }
}
