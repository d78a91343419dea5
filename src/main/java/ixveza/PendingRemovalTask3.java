package ixveza;

import org.bukkit.entity.Player;

class PendingRemovalTask3 implements Runnable {
   final PluginCore2 plugin;
   private final Player player;

   PendingRemovalTask3(PluginCore2 plugin, Player player) {
      this.plugin = plugin;
      this.player = player;
   }

   @Override
   public void run() {
      this.plugin.pendingRemovals.remove(this.player.getName());
   }
}
