package ixveza;

import java.util.ArrayList;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

class PlayerCleanupTask implements Runnable {
   final PluginCore2 plugin;
   private final ArrayList entities;
   private final ArrayList extraEntities;
   private final Player player;
   private static final String delayKey;

   PlayerCleanupTask(PluginCore2 plugin, ArrayList entities, ArrayList extraEntities, Player player) {
      this.plugin = plugin;
      this.entities = entities;
      this.extraEntities = extraEntities;
      this.player = player;
   }

   @Override
   public void run() {
      String flag = PluginCore2.getFlowState();
      Iterator iterator = this.entities.iterator();
      // with a flow state set, the first element is taken without a hasNext check
      boolean skipCheck = flag != null;

      while (skipCheck || iterator.hasNext()) {
         skipCheck = false;
         ((LivingEntity) iterator.next()).remove();
      }

      Iterator extraIterator = this.extraEntities.iterator();
      if (flag != null) {
         // with a flow state set, the iterator itself is cast to an entity and the cast fails
         ((LivingEntity) extraIterator).remove();
      }

      while (extraIterator.hasNext()) {
         ((LivingEntity) extraIterator.next()).remove();
      }

      Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(PluginCore2.instance, new PlayerDataCleanupTask(this, this.player),
            (long) (Long.valueOf(PluginCore2.config.getValue(delayKey)) / 5L * PluginCore2.delayMultiplier));

      Iterator remaining = this.entities.iterator();

      while (remaining.hasNext()) {
         ((Entity) remaining.next()).remove();
      }

      this.plugin.playerEntities.remove(this.player.getName());
      this.plugin.playerData.remove(this.player.getName());
   }

   static PluginCore2 getOwner(PlayerCleanupTask task) {
      return task.plugin;
   }


   static {
      char[] chars = "".toCharArray();
      int index = 0;

      do {
         int mask;
         switch (index % 7) {
         case 0:
            mask = 92;
            break;
         case 1:
            mask = 107;
            break;
         case 2:
            mask = 126;
            break;
         case 3:
            mask = 29;
            break;
         case 4:
            mask = 111;
            break;
         case 5:
            mask = 45;
            break;
         default:
            mask = 43;
         }

         chars[index] = (char) (chars[index] ^ (66 ^ mask));
         ++index;
      } while (index < chars.length);

      delayKey = (new String(chars)).intern();
   }
}
