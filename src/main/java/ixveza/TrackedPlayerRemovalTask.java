package ixveza;

import org.bukkit.entity.Player;

class TrackedPlayerRemovalTask implements Runnable {
   final PluginCore2 plugin;
   private final Player player;

   TrackedPlayerRemovalTask(PluginCore2 plugin, Player player) {
      this.plugin = plugin;
      this.player = player;
   }

   @Override
   public void run() {
      this.plugin.trackedPlayers.remove(this.player);
   }
}
