/*
 * Runnable that, when run, removes the captured player's entry from the owning tracker's shared
 * dropSpeed collection, clearing that player's stored value.
 */
package ixveza;

import org.bukkit.entity.Player;

class ActiveRemovalTask implements Runnable {
   final DirectionTracker owner;
   private final Player player;

   ActiveRemovalTask(DirectionTracker owner, Player player) {
      this.owner = owner;
      this.player = player;
   }

   @Override
   public void run() {
      this.owner.state.dropSpeed.remove(this.player);
   }
}
