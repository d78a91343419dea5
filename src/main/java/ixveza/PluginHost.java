/*
 * Listens for incoming block-dig packets and flags a player whose dig stop lands on a different
 * block than the one they started on, or arrives with no recorded start. The last started position
 * is kept in the player's PlayerState and is cleared on stop or finish, so the order start, stop,
 * finish matters. A flagged packet is cancelled and a NotifyTask is queued on the main thread,
 * while unflagged relevant packets lower the player's counter toward zero. A boolean setting that
 * defaults to enabled can switch the check off.
 */
package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.EnumWrappers;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

class PluginHost extends PacketAdapter {
   final BreakSpeedCheck owner;
   private final Set triggerTypes;
   private final EnumWrappers.PlayerDigType startType;
   private final EnumWrappers.PlayerDigType stopType;
   private final EnumWrappers.PlayerDigType finishType;
   private static final String permissionKey;

   PluginHost(BreakSpeedCheck owner, Plugin plugin, ListenerPriority priority, PacketType[] types, Set triggerTypes, EnumWrappers.PlayerDigType startType, EnumWrappers.PlayerDigType stopType, EnumWrappers.PlayerDigType finishType) {
      super(plugin, priority, types);
      this.owner = owner;
      this.triggerTypes = triggerTypes;
      this.startType = startType;
      this.stopType = stopType;
      this.finishType = finishType;
   }

   public void onPacketReceiving(PacketEvent event) {
      String[] guard = MessageStore.names();
      // The whole listener is skipped when the setting is false; a missing setting counts as true.
      if(!BreakSpeedCheck.instance.settings.getBoolean(permissionKey, true)) {
         return;
      }

      Player player = event.getPlayer();
      PlayerState state = PlayerState.find(player);
      PacketContainer packet = event.getPacket();
      BlockPosition position = (BlockPosition)packet.getBlockPositionModifier().read(0);
      EnumWrappers.PlayerDigType type = (EnumWrappers.PlayerDigType)packet.getPlayerDigTypes().read(0);
      Object directionSource = this.triggerTypes;
      if(guard == null) {
         // Dig types outside the configured trigger set are ignored before any player state is
         // touched.
         if(!this.triggerTypes.contains(type)) {
            return;
         }

         directionSource = packet.getDirections().read(0);
      }

      EnumWrappers.Direction direction = (EnumWrappers.Direction)directionSource;
      boolean mismatch = false;
      boolean matches = type.equals(this.startType);
      if(guard == null) {
         if(matches) {
            // A start records the block position that a later stop must match.
            state.lastBlockPos = position;
         }

         matches = type.equals(this.stopType);
         if(matches) {
            // digging stopped on a different block than it started on, or without a start
            if(state.lastBlockPos == null || !state.lastBlockPos.equals(position)) {
               mismatch = true;
            }

            // A stop clears the stored position whether or not it matched, so each stop needs its
            // own preceding start.
            state.lastBlockPos = null;
         }

         matches = type.equals(this.finishType);
      }

      if(matches) {
         // A finish also clears the stored position, so a stop that follows without a new start is
         // flagged.
         state.lastBlockPos = null;
      }

      double limit = 8.0D;
      if(guard != null) {
         return;
      }

      if(mismatch) {
         // Exempt players are neither cancelled nor counted.
         if(PluginCore2.exemptions.isExempt(player)) {
            return;
         }

         event.setCancelled(true);
         state.verticalSpeed += 1.0D;
         // The notification is queued on the server's main thread with no delay and a limit of 8,
         // and the counter is set back to zero right after queuing.
         Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(PluginCore2.plugin, new NotifyTask(this, player, state, limit), 0L);
         state.verticalSpeed = 0.0D;
         return;
      }

      // A packet that passes lowers the counter by one, clamped at zero: 2.0 becomes 1.0, and 0.0
      // stays 0.0.
      state.verticalSpeed -= 1.0D;
      if(state.verticalSpeed < 0.0D) {
         state.verticalSpeed = 0.0D;
      }
   }

   static BreakSpeedCheck getOwner(PluginHost host) {
      // Static accessor that returns the BreakSpeedCheck this listener belongs to.
      return host.owner;
   }

   static {
      // decode the obfuscated config key
      char[] chars = "".toCharArray();
      int index = 0;
      do {
         int key;
         switch(index % 7) {
         case 0:
            key = 65;
            break;
         case 1:
            key = 10;
            break;
         case 2:
            key = 79;
            break;
         case 3:
            key = 61;
            break;
         case 4:
            key = 75;
            break;
         case 5:
            key = 73;
            break;
         default:
            key = 118;
            break;
         }

         chars[index] = (char)(chars[index] ^ (44 ^ key));
         ++index;
      } while(index < chars.length);

      permissionKey = (new String(chars)).intern();
   }
}
