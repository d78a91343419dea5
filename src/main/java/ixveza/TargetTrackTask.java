/*
 * Settles one tracked entity for a player and then despawns it. With a null stamp, an entity still
 * in activeEntities is cleared from it and the player's entry in counts goes up by one, after
 * which the new count and a multiplier go to Config.costManager.record. An inactive entity instead
 * lowers the count by one, deleting it once negative. Exceptions are printed, and the entity is
 * then removed from the world and from entitySet.
 */
package ixveza;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

class TargetTrackTask implements Runnable {
   final Config plugin;
   private final Player player;
   private final LivingEntity entity;
   private static final String[] strings;

   TargetTrackTask(Config plugin, LivingEntity entity, Player player) {
      this.plugin = plugin;
      this.entity = entity;
      this.player = player;
   }

   @Override
   public void run() {
      String stamp = Config.getStamp();

      try {
         LivingEntity target = this.entity;
         boolean active = this.plugin.activeEntities.contains(target);
         if (stamp == null && active) {
            // Loops until contains is false, so duplicate entries of the entity are all cleared.
            while (this.plugin.activeEntities.contains(target)) {
               this.plugin.activeEntities.remove(target);
            }

            if (!this.plugin.counts.containsKey(this.player.getName())) {
               this.plugin.counts.put(this.player.getName(), 0.0D);
            }

            // Example: a missing entry starts at 0.0 and becomes 1.0; an entry of 2.0 becomes 3.0.
            double count = (Double) this.plugin.counts.get(this.player.getName()) + 1.0D;
            this.plugin.counts.put(this.player.getName(), count);
            double multiplier = 1.0D;
            // The multiplier stays 1.0 unless the boolean setting under strings[4] is true, in
            // which case the double under strings[2] replaces it.
            if (Config.settings.getBoolean(strings[4])) {
               multiplier = Config.settings.getDouble(strings[2]);
            }

            // The count passed is the value just stored, so the first record for a player sees
            // 1.0.
            Config.costManager.record(this.player, strings[3], strings[0], strings[1], count, multiplier);
         } else {
            if (stamp == null) {
               // active is reused: from here it means the player already has a count entry.
               active = this.plugin.counts.containsKey(this.player.getName());
            }

            if (!active) {
               this.plugin.counts.put(this.player.getName(), 0.0D);
            }

            // Example: a missing entry is set to 0.0, becomes -1.0 and is then removed; an entry
            // of 3.0 becomes 2.0 and stays.
            double count = (Double) this.plugin.counts.get(this.player.getName()) - 1.0D;
            this.plugin.counts.put(this.player.getName(), count);
            if (stamp != null) {
               return;
            }

            if (count < 0.0D) {
               this.plugin.counts.remove(this.player.getName());
            }
         }
      } catch (Exception e) {
         // Errors are printed rather than rethrown so the despawn below still runs.
         e.printStackTrace();
      }

      this.entity.remove();
      this.plugin.entitySet.remove(this.entity);
   }

   // Decodes two length-prefixed string tables, each with its own seed.
   static {
      // Both tables fill this one five-slot array through the same count, so the second table's
      // entries follow the first's.
      String[] decoded = new String[5];
      int count = 0;
      String data = "";
      int length = "".length();
      // The first entry's length is this starting value 10; every later length is read from the
      // char before its entry.
      char chunk = '\n';
      int pos = -1;
      int seed = 66;
      boolean secondTable = false;

      while (true) {
         ++pos;
         char[] chars = data.substring(pos, pos + chunk).toCharArray();
         int index = 0;

         do {
            int key;
            switch (index % 7) {
            case 0:
               key = 26;
               break;
            case 1:
               key = 41;
               break;
            case 2:
               key = 82;
               break;
            case 3:
               key = 72;
               break;
            case 4:
               key = 9;
               break;
            case 5:
               key = 76;
               break;
            default:
               key = 94;
               break;
            }

            // The seed is 66 for the first table and 67 for the second, and the per-position key
            // repeats every seven chars.
            chars[index] = (char) (chars[index] ^ (seed ^ key));
            ++index;
         } while (index < chars.length);

         decoded[count++] = new String(chars).intern();
         if ((pos += chunk) < length) {
            chunk = data.charAt(pos);
            continue;
         }

         // Running out of the first table resets the state for the second: new data, pos back to
         // -1, first length 33, seed 67; finishing the second ends the loop.
         if (secondTable) {
            break;
         }

         secondTable = true;
         data = "";
         length = "".length();
         chunk = '!';
         pos = -1;
         seed = 67;
      }

      strings = decoded;
   }
}
