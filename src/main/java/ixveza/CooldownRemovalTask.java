/*
 * Runnable that, when run, removes the captured player's entry from the owning tracker's shared
 * pickupSpeed collection, resetting that player's value.
 */
package ixveza;

import org.bukkit.entity.Player;

class CooldownRemovalTask implements Runnable {
   final DirectionTracker owner;
   private final Player player;

   CooldownRemovalTask(DirectionTracker owner, Player player) {
      this.owner = owner;
      this.player = player;
   }

   @Override
   public void run() {
      this.owner.state.pickupSpeed.remove(this.player);
   }
}
