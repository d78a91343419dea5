/*
 * Bukkit check that measures how far a player's view direction moved since the previous call and
 * reacts when the turn is too large for how far they moved. checkHeadMove compares the stored last
 * direction with the current one, records the horizontal turn in PlayerState, and tests it against
 * several config thresholds scaled by movement. Each threshold that is exceeded adds the player to
 * a set in the shared data object and schedules a matching task. Hard limits snap the view back by
 * teleport and raise a violation level. The current direction is stored at the end so the next
 * call measures from it.
 */
package ixveza;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.util.Vector;

public class DirectionTracker extends Checker implements Listener {
   public static DirectionTracker instance;
   private static final String[] strings;

   static {
      // Decodes the string table: two blobs of length-prefixed segments, each XOR-ed with its own key
      String[] decoded = new String[20];
      int count = 0;
      String blob = "";
      int blobLength = blob.length();
      int segmentLength = 29;
      int key = 114;
      int offset = -1;
      boolean lastBlob = false;

      while (true) {
         offset++;
         char[] chars = blob.substring(offset, offset + segmentLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
            case 0:
               mask = 39;
               break;
            case 1:
               mask = 22;
               break;
            case 2:
               mask = 44;
               break;
            case 3:
               mask = 110;
               break;
            case 4:
               mask = 2;
               break;
            case 5:
               mask = 103;
               break;
            default:
               mask = 80;
               break;
            }

            // Each character is XOR-ed with the blob key combined with one of seven masks, picked
            // by the character's position modulo 7.
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);

         decoded[count++] = new String(chars).intern();
         offset += segmentLength;
         // The character right after a segment holds the next segment's length, and the increment
         // at the loop top steps past it.
         if (offset < blobLength) {
            segmentLength = blob.charAt(offset);
            continue;
         }

         // After the first blob runs out, the same loop decodes the second blob with its own key
         // and first length, then stops.
         if (lastBlob) {
            break;
         }

         blob = "";
         blobLength = blob.length();
         segmentLength = 41;
         key = 57;
         offset = -1;
         lastBlob = true;
      }

      strings = decoded;
   }

   public DirectionTracker(String canonicalName, String friendlyName) {
      // strings[17] is also passed as a flag argument in the pitch check below.
      super(ModType.HeadMove, canonicalName, friendlyName, strings[17]);
      // Registers with the base checker and publishes the newest instance in the static field.
      super.register(this);
      instance = this;
   }

   @Override
   public void load() {
   }

   @Override
   public void unload() {
   }

   @Override
   public void clear(Player player) {
   }

   public void checkHeadMove(Player player, double dist, double horizontalMove) {
      if (!this.isExempt(player)) {
         Location location = player.getLocation();
         Vector dir = location.getDirection();
         // On a player's first call the current direction is stored, so the difference is zero and
         // the turn block is skipped.
         if (!this.data.lastDirections.containsKey(player)) {
            this.data.lastDirections.put(player, dir);
         }

         Vector lastDirection = (Vector)this.data.lastDirections.get(player);
         Vector result = lastDirection.clone().subtract(dir);
         double intensity = Math.abs(result.getX()) + Math.abs(result.getY()) + Math.abs(result.getZ());
         // Uses the L1 size of the change: for example, a change of (0.3, 0.1, -0.2) gives a
         // horizontal turn of 0.3 + 0.2 = 0.5.
         double horizontalTurn = Math.abs(result.getX()) + Math.abs(result.getZ());
         // horizontalTurn may be cleared or replaced below; turn keeps the horizontal turn used by most checks
         double turn = horizontalTurn;
         PlayerState state = PlayerState.get(player);
         state.lastTurn = turn;
         state.turnHistory.add(turn);
         // Keeps only the five most recent turns.
         if (state.turnHistory.size() > 5) {
            state.turnHistory.remove(0);
         }

         if (turn != 0.0D) {
            double turnFactor = this.config.getDouble(strings[8], true);
            // Movement over 5 cancels the turn. The later horizontalTurn reset to zero then stops
            // the pitch and boost checks as well.
            if (horizontalMove > 5.0D) {
               turn = 0.0D;
            }

            // Movement is bucketed: below 1 it becomes 1.0; from 1 with dist below 1 it becomes
            // 1.5; with dist of 1 or more it becomes 2.0 and then 2.5 after the 25% increase.
            if (horizontalMove >= 1.0D) {
               horizontalMove = 1.5D;
               if (dist >= 1.0D) {
                  horizontalMove = 2.0D;
               }

               if (horizontalMove >= 2.0D) {
                  horizontalMove += horizontalMove * 0.25D;
               }
            }

            if (horizontalMove < 1.0D) {
               horizontalMove = 1.0D;
            }

            double pitchMax = turnFactor * horizontalMove;
            double delayFactor = this.config.getDouble(strings[11], true);
            if (turn > pitchMax * PluginCore2.scale) {
               this.data.directionResets.add(player);
               // The delay grows with the overshoot: delayFactor 4, scale 1, turn 0.6 and pitchMax
               // 0.5 give round(2 × (1 + 0.1 × 10)) = 4 ticks.
               long delay = Math.round(delayFactor / 2.0D * (1.0D + (turn - pitchMax * PluginCore2.scale) * 10.0D) * PluginCore2.scale);
               Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(PluginCore2.plugin, new ResetDirectionTask(this, player), delay);
            }

            double verticalThreshold = this.config.getDouble(strings[10], true);
            state.lastHorizontalTurn = horizontalTurn;
            // When the key exists and its flag is false, horizontalTurn takes the possibly
            // cancelled turn.
            if (this.config.contains(strings[19]) && !this.config.getBoolean3(strings[7])) {
               horizontalTurn = turn;
            }

            if (turn == 0.0D) {
               horizontalTurn = 0.0D;
            }

            double maxVerRange = this.config.getDouble(strings[4], true);
            double verticalMax = verticalThreshold * horizontalMove;
            if (horizontalTurn > verticalMax * PluginCore2.scale) {
               this.data.pitchResets.add(player);
               // The pitch and boost delays depend only on the turn, not on how far it overshoots.
               long delay = Math.round(maxVerRange * turn * PluginCore2.scale);
               Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(PluginCore2.plugin, new ResetPitchTask(this, player), delay);
            }

            double maxVa = this.config.getDouble(strings[15], true) / 2.0D;
            double boostMax = this.config.getDouble(strings[2], true) * horizontalMove;
            if (horizontalTurn > boostMax * PluginCore2.scale) {
               this.data.boostedPlayers.add(player);
               long delay = Math.round(maxVerRange * turn * PluginCore2.scale);
               Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(PluginCore2.plugin, new ApplyBoostTask(this, player), delay);
            }

            // Unlike the other thresholds, this one falls back to 0.2 when the key is missing.
            double slowThreshold = this.config.getDouble(strings[12], 0.2D, true);
            if (turn > slowThreshold * PluginCore2.scale) {
               this.data.slowedPlayers.add(player);
               long delay = Math.round(delayFactor / 2.0D * (1.0D + (turn - slowThreshold * PluginCore2.scale) * 10.0D) * PluginCore2.scale);
               Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(PluginCore2.plugin, new ApplySlowTask(this, player), delay);
            }

            double maxTurn = this.config.getDouble(strings[14], true);
            // A turn over the hard limit turns the view back to the last direction. The first
            // offence only stores level 1; later ones add 1 and are reset to 0 when flag returns
            // true.
            if (turn > maxTurn && this.config.getBoolean3(strings[1])) {
               location.setDirection(lastDirection);
               player.teleport(location);
               if (!this.data.headMoveViolations.containsKey(player)) {
                  this.data.headMoveViolations.put(player, 1.0D);
               } else {
                  double level = (Double)this.data.headMoveViolations.get(player) + 1.0D;
                  if (this.violations.flag(player, strings[16], strings[6], strings[3], level, this.config.getDouble(strings[0]))) {
                     level = 0.0D;
                  }

                  this.data.headMoveViolations.put(player, level);
               }
            }

            if (this.config.getBoolean3(strings[18])) {
               Location loc = player.getLocation();
               // Pitch beyond ±90 degrees has its vertical component removed before teleporting.
               // It shares the violation level with the turn check above.
               if (Math.abs(loc.getPitch()) > 90.0F) {
                  location.setDirection(location.getDirection().setY(0));
                  player.teleport(location);
                  if (!this.data.headMoveViolations.containsKey(player)) {
                     this.data.headMoveViolations.put(player, 1.0D);
                  } else {
                     double level = (Double)this.data.headMoveViolations.get(player) + 1.0D;
                     if (this.violations.flag(player, strings[13], strings[17], strings[5], level, this.config.getDoubleValue(strings[9], true))) {
                        level = 0.0D;
                     }

                     this.data.headMoveViolations.put(player, level);
                  }
               }
            }
         }

         // Reads the direction from the player again, so a view set by a teleport above becomes
         // the base for the next comparison.
         this.data.lastDirections.put(player, player.getLocation().getDirection());
      }
   }
}
