/*
 * Runnable that, when run, removes the captured player's entry from the owning tracker's shared
 * cooldown collection, ending that player's cooldown.
 */
package ixveza;

import org.bukkit.entity.Player;

class SneakRemovalTask implements Runnable {
   final DirectionTracker owner;
   private final Player player;

   SneakRemovalTask(DirectionTracker owner, Player player) {
      this.owner = owner;
      this.player = player;
   }

   @Override
   public void run() {
      this.owner.state.cooldown.remove(this.player);
   }
}
