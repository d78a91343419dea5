/*
 * When Config.getStamp returns null, removes the player's name from removedNames over and over
 * until contains reports it absent, so duplicate entries all go; a name never present returns at
 * once.
 */
package ixveza;

import org.bukkit.entity.Player;

class NameListRemoveTask implements Runnable {
   final Config plugin;
   private final Player player;

   NameListRemoveTask(Config plugin, Player player) {
      this.plugin = plugin;
      this.player = player;
   }

   @Override
   public void run() {
      String stamp = Config.getStamp();
      boolean checkFirst = stamp == null;

      while (true) {
         if (checkFirst && !this.plugin.removedNames.contains(this.player.getName())) {
            return;
         }

         this.plugin.removedNames.remove(this.player.getName());
         checkFirst = true;
      }
   }
}
