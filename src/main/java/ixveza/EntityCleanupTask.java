/*
 * When Config.getStamp returns null, despawns the living entity that playerEntities maps to the
 * player's name and then deletes that mapping, repeating while the name is still a key and
 * returning once it is gone.
 */
package ixveza;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

class EntityCleanupTask implements Runnable {
   final Config plugin;
   private final Player player;

   EntityCleanupTask(Config plugin, Player player) {
      this.plugin = plugin;
      this.player = player;
   }

   @Override
   public void run() {
      String stamp = Config.getStamp();
      boolean checkFirst = stamp == null;

      while (true) {
         if (checkFirst) {
            // A present key flips to the despawn branch; an absent key ends the task with nothing
            // touched.
            if (this.plugin.playerEntities.containsKey(this.player.getName())) {
               checkFirst = false;
               continue;
            }

            if (stamp == null) {
               return;
            }
         } else {
            ((LivingEntity) this.plugin.playerEntities.get(this.player.getName())).remove();
         }

         // The mapping goes only after its entity is removed from the world, then the key is
         // checked again.
         this.plugin.playerEntities.remove(this.player.getName());
         checkFirst = true;
      }
   }
}
