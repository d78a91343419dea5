package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

/**
 * Limits how far a player's reported position may be from a baseline position stored in the owner
 * under the player's name, and either cancels the packet or counts violations until the name is
 * flagged.
 */
class PlayerMovementListener extends PacketAdapter {

   /**
    * Supplies the lastPositions, movementViolations and flaggedPlayers maps, all keyed by player
    * name and shared with the owning plugin.
    */
   final PluginCore2 owner;
   private static final String[] settingKeys;

   static {
      // Setting keys are stored as XOR-encoded segments; each segment after the first is prefixed by its length.
      String[] sources = {"", ""};
      // One key per source string; each character is XORed with this key and with the mask entry
      // at its index modulo 7.
      int[] sourceKeys = {6, 26};
      int[] mask = {18, 44, 36, 127, 38, 119, 8};
      String[] keys = new String[5];
      int count = 0;
      for (int source = 0; source < sources.length; source++) {
         String data = sources[source];
         // The first segment of each source has a fixed length of 18; each later length is read
         // from the character just before that segment.
         int segmentLength = 18;
         int position = 0;
         while (true) {
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
               chars[index] = (char) (chars[index] ^ (sourceKeys[source] ^ mask[index % 7]));
               index++;
            } while (index < chars.length);
            // The decoded keys fill the array in order, so index i in settingKeys is the i-th
            // segment across both sources.
            keys[count++] = new String(chars).intern();
            position += segmentLength;
            if (position >= data.length()) {
               break;
            }
            segmentLength = data.charAt(position);
            position++;
         }
      }
      settingKeys = keys;
   }


   /**
    * The owner is kept so the handler can reach the shared per-player maps.
    */
   PlayerMovementListener(PluginCore2 owner, Plugin plugin, ListenerPriority priority, PacketType[] types) {
      super(plugin, priority, types);
      this.owner = owner;
   }

   public void onPacketReceiving(PacketEvent event) {

      try {
         Player player = event.getPlayer();
         boolean checked = false;
         // Exempted and flying players are not checked.
         checked = !PluginCore2.exemptions.players.contains(player) && !player.isFlying();

         if(checked) {
            PacketContainer packet = event.getPacket();
            // The packet's first three doubles are read as x, y and z.
            double x = packet.getDoubles().read(0);
            double y = packet.getDoubles().read(1);
            double z = packet.getDoubles().read(2);
            Vector position = new Vector(x, y, z);

            // A baseline is stored here only when the name has none, so the distance below is
            // measured from the stored point rather than from the previous packet.
            if(!this.owner.lastPositions.containsKey(player.getName())) {
               this.owner.lastPositions.put(player.getName(), position);
            }

            PlayerState state = PlayerState.find(player);


            if(!player.isDead()) {
                if(!PluginCore2.config.contains(settingKeys[2])) {
                  // Without the configured check only a fixed limit of 20 blocks applies.
                  if(position.distance((Vector)this.owner.lastPositions.get(player.getName())) > 20.0D) {
                     event.setCancelled(true);
                     this.owner.flaggedPlayers.add(player.getName());
                     return;
                  }

                  return;
               }

               double maxDistance = PluginCore2.config.getDouble(settingKeys[4]);
               // With a configured distance of 4.0 and a chatCount above zero, the limit becomes 4
               // * 2 + 2 = 10.
               if(state.chatCount > 0) {
                  maxDistance = maxDistance * 2.0D + 2.0D;
               }

               if(position.distance((Vector)this.owner.lastPositions.get(player.getName())) > maxDistance) {
                  // Cancelling is optional, but the violation is counted either way.
                  boolean cancel = PluginCore2.config.getBoolean(settingKeys[1]);
                  if(cancel) {
                     event.setCancelled(true);
                  }

                  // The first violation is stored as 1 and returns without checking the limit;
                  // with the default limit of 5, the fifth violation reaches 5.0 and flags the
                  // player.
                  if(!this.owner.movementViolations.containsKey(player.getName())) {
                     this.owner.movementViolations.put(player.getName(), Double.valueOf(1.0D));
                     return;
                  }

                  double violations = ((Double)this.owner.movementViolations.get(player.getName())).doubleValue() + 1.0D;
                  this.owner.movementViolations.put(player.getName(), Double.valueOf(violations));
                  double violationLimit = 5.0D;
                  if(PluginCore2.config.contains(settingKeys[3])) {
                     // The override is read from settingKeys[0] only when settingKeys[3] exists;
                     // otherwise the limit stays 5.
                     violationLimit = (double)PluginCore2.config.getInt(settingKeys[0]);
                  }

                  if(violations >= violationLimit) {
                     this.owner.flaggedPlayers.add(player.getName());
                     // Clearing the count means counting starts again at 1 after a flag.
                     this.owner.movementViolations.remove(player.getName());
                  }
               }
            }
         }
      } catch (Exception ignored) {
         // Any exception is swallowed, so the packet goes through unless it was already cancelled.
         ;
      }

   }

   }
