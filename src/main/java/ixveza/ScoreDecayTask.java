/*
 * Runs for one entity queued by PlayerCheckTask, taking it out of pendingEntities and then
 * adjusting the player's entry in scores. With a null stamp, a name found in decayNames consumes
 * one occurrence and raises the score by 1.0, a missing score starting at 1.0. Otherwise an
 * existing score falls by a configured step and is deleted, with a log line, once it drops below
 * zero.
 */
package ixveza;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

class ScoreDecayTask implements Runnable {
   final PlayerCheckTask owner;
   private final Player player;
   private final LivingEntity entity;
   private static final String[] strings;

   ScoreDecayTask(PlayerCheckTask owner, LivingEntity entity, Player player) {
      this.owner = owner;
      this.entity = entity;
      this.player = player;
   }

   @Override
   public void run() {
      String stamp = Config.getStamp();
      this.owner.plugin.pendingEntities.remove(this.entity);
      // Membership here picks between the raise path and the decay path.
      boolean found = this.owner.plugin.decayNames.contains(this.player.getName());
      if (stamp == null) {
         if (found) {
            // Only one occurrence is removed, so a duplicated name raises the score on later runs
            // too.
            this.owner.plugin.decayNames.remove(this.player.getName());
            if (!this.owner.plugin.scores.containsKey(this.player.getName())) {
               this.owner.plugin.scores.put(this.player.getName(), 1.0D);
               return;
            }

            double score = (Double) this.owner.plugin.scores.get(this.player.getName()) + 1.0D;
            this.owner.plugin.scores.put(this.player.getName(), score);
            Config.settings.getDouble(strings[0]);
            return;
         }

         // found is reused: from here it means the player already has a score.
         found = this.owner.plugin.scores.containsKey(this.player.getName());
      }

      // A player without a score gets 1.0 and no decay this run.
      if (!found || !this.owner.plugin.scores.containsKey(this.player.getName())) {
         this.owner.plugin.scores.put(this.player.getName(), 1.0D);
         if (stamp == null) {
            return;
         }
      }

      // Example with a step of 0.25: a score of 1.0 goes 0.75, 0.5, 0.25, 0.0, then -0.25, and
      // only that fifth decay deletes it, since 0.0 is not below zero.
      double score = (Double) this.owner.plugin.scores.get(this.player.getName()) - Config.settings.getDouble(strings[1]);
      this.owner.plugin.scores.put(this.player.getName(), score);
      if (stamp != null || !(score < 0.0D)) {
         return;
      }

      try {
         this.owner.plugin.scores.remove(this.player.getName());
         // The record is Config.logPrefix followed by the current size of players, encoded with
         // the platform default charset; any exception here is swallowed.
         LogWriter.instance.write(new StringBuilder(String.valueOf(Config.logPrefix)).append("").append(this.owner.plugin.players.size()).toString().getBytes());
      } catch (Exception e) {
         // failures while logging are ignored
      }
   }

   // Decodes the length-prefixed string table.
   static {
      // Entries sit back to back in data, each preceded by its length char except the first, whose
      // length is the starting chunk value 20.
      String[] decoded = new String[2];
      int count = 0;
      String data = "";
      int length = "".length();
      char chunk = '\u0014';
      int pos = -1;

      while (true) {
         // Advances past the length char so the substring starts at the entry itself.
         ++pos;
         char[] chars = data.substring(pos, pos + chunk).toCharArray();
         int index = 0;

         do {
            int key;
            switch (index % 7) {
            case 0:
               key = 81;
               break;
            case 1:
               key = 40;
               break;
            case 2:
               key = 36;
               break;
            case 3:
               key = 76;
               break;
            case 4:
               key = 119;
               break;
            case 5:
               key = 124;
               break;
            default:
               key = 21;
               break;
            }

            // Each char is XORed with 27 combined with a key chosen by its index modulo 7, so the
            // key pattern repeats every seven chars.
            chars[index] = (char) (chars[index] ^ (27 ^ key));
            ++index;
         } while (index < chars.length);

         // Entries are interned and stored in order; run reads strings[0] and strings[1] as
         // setting keys.
         decoded[count++] = new String(chars).intern();
         if ((pos += chunk) >= length) {
            break;
         }

         chunk = data.charAt(pos);
      }

      strings = decoded;
   }
}
