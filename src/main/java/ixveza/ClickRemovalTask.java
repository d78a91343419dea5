/*
 * Runnable that, when run, removes the captured player's entry from the owning tracker's shared
 * lastDropTime collection.
 */
package ixveza;

import org.bukkit.entity.Player;

class ClickRemovalTask implements Runnable {
   final DirectionTracker owner;
   private final Player player;

   ClickRemovalTask(DirectionTracker owner, Player player) {
      this.owner = owner;
      this.player = player;
   }

   @Override
   public void run() {
      this.owner.state.lastDropTime.remove(this.player);
   }
}
