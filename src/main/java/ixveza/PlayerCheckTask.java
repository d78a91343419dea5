/*
 * With a null stamp, walks the plugin's players and, for each name not in skipNames, inspects the
 * block at the location findLookLocation returns for that player with argument 4. If that block is
 * air and entitiesByPlayer holds a list for the player, the list's first entity is added to
 * pendingEntities and a ScoreDecayTask owning this task is scheduled 15 server ticks later. Names
 * skipped in this pass are then cleared from skipNames.
 */
package ixveza;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

class PlayerCheckTask implements Runnable {
   final Config plugin;

   PlayerCheckTask(Config plugin) {
      this.plugin = plugin;
   }

   @Override
   public void run() {
      String stamp = Config.getStamp();
      // Copied first so ScoreDecayTask uses this prefix when it writes its log line.
      Config.logPrefix = ActiveTask.prefix;
      Iterator players = this.plugin.players.iterator();
      boolean checkNext = stamp == null;

      while (true) {
         if (checkNext && !players.hasNext()) {
            return;
         }

         checkNext = true;
         Player player = (Player) players.next();
         boolean skipped = this.plugin.skipNames.contains(player.getName());
         if (stamp == null) {
            if (!skipped) {
               Block block = this.plugin.findLookLocation(player, 4, null).getBlock();
               // Only an air block leads to an entity being queued; any other type goes straight
               // to the skip-list check.
               if (block.getType().equals(Material.AIR)) {
                  ConcurrentHashMap entities = this.plugin.entitiesByPlayer;
                  if (!entities.containsKey(player.getName())) {
                     continue;
                  }

                  try {
                     // Only index 0 of the player's list is used; an empty list throws and the
                     // catch skips the player.
                     LivingEntity entity = (LivingEntity) ((CopyOnWriteArrayList) this.plugin.entitiesByPlayer.get(player.getName())).get(0);
                     this.plugin.pendingEntities.add(entity);
                     Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Config.plugin, new ScoreDecayTask(this, entity, player), 15L);
                  } catch (Exception e) {
                     // This branch is reached only when the name was not in skipNames at the start
                     // of the iteration.
                     continue;
                  }
               }
            }

            // Re-read so the clearing loop sees the skip list as it stands after the check.
            skipped = this.plugin.skipNames.contains(player.getName());
         }

         // drop every entry of this player from the skip list
         while (skipped) {
            this.plugin.skipNames.remove(player.getName());
            skipped = this.plugin.skipNames.contains(player.getName());
         }
      }
   }
}
