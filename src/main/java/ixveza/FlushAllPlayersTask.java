/*
 * Runnable that walks the plugin's player collection and, for each player, looks up their
 * PlayerState and has it rescan nearby entities; it keeps no state of its own beyond the plugin
 * and owner references.
 */
package ixveza;

import java.util.Iterator;

import org.bukkit.entity.Player;

class FlushAllPlayersTask implements Runnable {
   final ImpossibleHitCheck owner;
   private final PluginCore2 plugin;

   FlushAllPlayersTask(ImpossibleHitCheck owner, PluginCore2 plugin) {
      this.owner = owner;
      this.plugin = plugin;
   }

   @Override
   public void run() {
      int[] guard = ImpossibleHitCheck.getGuardState();
      Iterator iterator = this.plugin.players.iterator();

      boolean skipCheck;
      for(skipCheck = guard != null; skipCheck || iterator.hasNext(); skipCheck = false) {
         Player player = (Player)iterator.next();
         PlayerState state = PlayerState.find(player);
         state.scanNearbyEntities();
      }

   }
}
