package ixveza;

import java.util.ArrayList;
import java.util.Iterator;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;

class EntityRemovalTask implements Runnable {
   final PluginCore2 plugin;
   private final ArrayList entities;
   private static final String message;

   EntityRemovalTask(PluginCore2 plugin, ArrayList entities) {
      this.plugin = plugin;
      this.entities = entities;
   }

   @Override
   public void run() {
      String flag = PluginCore2.getFlowState();
      Iterator iterator = this.entities.iterator();
      // with a flow state set, the first element is taken without a hasNext check
      boolean skipCheck = flag != null;

      while (skipCheck || iterator.hasNext()) {
         skipCheck = false;
         LivingEntity entity = (LivingEntity) iterator.next();
         Bukkit.getServer().broadcastMessage(message);
         entity.remove();
      }
   }

   static {
      char[] chars = "".toCharArray();
      int index = 0;

      do {
         int mask;
         switch (index % 7) {
         case 0:
            mask = 19;
            break;
         case 1:
            mask = 21;
            break;
         case 2:
            mask = 127;
            break;
         case 3:
            mask = 40;
            break;
         case 4:
            mask = 116;
            break;
         case 5:
            mask = 26;
            break;
         default:
            mask = 67;
         }

         chars[index] = (char) (chars[index] ^ (22 ^ mask));
         ++index;
      } while (index < chars.length);

      message = (new String(chars)).intern();
   }
}
