/*
 * Evaluates one intercepted use-entity packet to decide whether an attack could have reached its
 * target. It reads the target and the action from the packet and keeps only attacks. It then
 * gathers the target's boxes from the player's recent entity history and merges them with the
 * current hitbox. The owning check judges the hit from the captured location and velocity, and the
 * result either lowers the player's violation level or is handled as a partial or full violation.
 */
package ixveza;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.WrappedEnumEntityUseAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

class AttackEntityTask implements Runnable {
   final ImpossibleHitCheck owner;
   private final PacketContainer packet;
   private final PacketEvent packetEvent;
   private final PlayerState playerData;
   private final Player player;
   private final Location location;
   private final Vector velocity;
   private static final String[] messages;

   AttackEntityTask(ImpossibleHitCheck owner, PacketContainer packet, PacketEvent packetEvent, PlayerState playerData, Player player, Location location, Vector velocity) {
      this.owner = owner;
      this.packet = packet;
      this.packetEvent = packetEvent;
      this.playerData = playerData;
      this.player = player;
      this.location = location;
      this.velocity = velocity;
   }

   @Override
   public void run() {
      int[] guard = ImpossibleHitCheck.getGuardState();
      Entity target;
      int entityId;
      EnumWrappers.EntityUseAction action = null;
      WrappedEnumEntityUseAction wrappedAction = null;

      try {
         // A RuntimeException while reading the target, or a null target, ends the task without
         // any verdict.
         target = (Entity)this.packet.getEntityModifier(this.packetEvent).read(0);
         if(guard == null && target == null) {
            return;
         }

         entityId = target.getEntityId();
      } catch (RuntimeException e) {
         return;
      }

      try {
         // Failures from either action accessor are ignored so the other one can still supply a
         // value; the wrapped action is used only when the plain one is null.
         action = (EnumWrappers.EntityUseAction)this.packet.getEntityUseActions().read(0);
      } catch (Exception e) {
      }

      try {
         wrappedAction = (WrappedEnumEntityUseAction)this.packet.getEnumEntityUseActions().read(0);
      } catch (Exception | Error e) {
      }

      if(guard == null && action == null) {
         if(wrappedAction == null) {
            return;
         }

         action = wrappedAction.getAction();
      }

      int violations;
      if(guard == null) {
         // Any action other than an attack leaves the player's state untouched.
         if(!action.equals(EnumWrappers.EntityUseAction.ATTACK)) {
            return;
         }

         violations = this.playerData.violations;
      } else {
         violations = action.equals(EnumWrappers.EntityUseAction.ATTACK) ? 1 : 0;
      }

      // The rounded violation level sets how many past ticks are searched. A rounded value of 300
      // gives 3 ticks, and the configured extra ticks (default 2) are added, so 5 ticks are
      // searched in all.
      int historyTicks = (int)(this.owner.roundToHundred(violations) / 100.0D);
      boolean accepted = false;
      boolean fullViolation = true;
      List boxes = new ArrayList<>();
      int extraTicks = this.owner.settings.getInt(messages[2], 2);

      // collect the target's recorded boxes from the recent ticks
      for(int tick = 0; tick < historyTicks + extraTicks; ++tick) {
         // Ticks past the end of the recorded history are skipped, so a short history just yields
         // fewer boxes.
         if(tick < 0 || tick > this.playerData.entityHistory.size() - 1) {
            continue;
         }

         EntitySnapshot[] snapshots = (EntitySnapshot[])this.playerData.entityHistory.get(tick);
         for(EntitySnapshot snapshot : snapshots) {
            // Only snapshots of the attacked entity, matched by entity id, contribute boxes.
            if(snapshot.getEntityId() == entityId) {
               boxes.add(snapshot.getBox());
            }
         }
      }

      EntityCategory hitbox = (EntityCategory)ImpossibleHitCheck.getEntityBox(target);
      double growth = 0.1D;
      // Every box, current and historical, is grown by 0.1 before merging so that small position
      // differences still count; each union is taken on a copy of the running box.
      hitbox.expand(growth);
      Iterator iterator = boxes.iterator();

      while(iterator.hasNext()) {
         EntityCategory box = (EntityCategory)iterator.next();
         box.expand(growth);
         hitbox = hitbox.copy().union(box);
      }

      int result = this.owner.evaluateHit(0.0D, this.player, hitbox, this.location, this.velocity);
      // A result of 0 accepts the hit and 1 marks the violation as partial; any other value counts
      // as a full violation.
      if(result == 0) {
         accepted = true;
      }

      if(result == 1) {
         fullViolation = false;
      }

      // Players named in the plugin's excluded list are sent the accepted and full-violation flags
      // as feedback.
      if(PluginCore2.instance.excludedNames.contains(this.playerData.bukkitPlayer.getName())) {
         this.player.sendMessage(new StringBuilder(messages[0]).append(accepted).append(messages[1]).append(fullViolation).toString());
      }

      if(accepted) {
         // An accepted hit lowers the violation level and skips violation handling.
         this.owner.decayViolation(this.playerData);
         return;
      }

      this.owner.handleViolation(this.playerData, fullViolation);
   }

   static {
      // decode the obfuscated message table
      String[] decoded = new String[3];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int partLength = 9;
      int offset = -1;

      while(true) {
         ++offset;
         char[] chars = packed.substring(offset, offset + partLength).toCharArray();
         int index = 0;
         do {
            int key;
            switch(index % 7) {
            case 0:
               key = 54;
               break;
            case 1:
               key = 102;
               break;
            case 2:
               key = 106;
               break;
            case 3:
               key = 59;
               break;
            case 4:
               key = 19;
               break;
            case 5:
               key = 73;
               break;
            default:
               key = 121;
               break;
            }

            chars[index] = (char)(chars[index] ^ (5 ^ key));
            ++index;
         } while(index < chars.length);

         decoded[count++] = (new String(chars)).intern();
         if((offset += partLength) < packedLength) {
            partLength = packed.charAt(offset);
            continue;
         }

         break;
      }

      messages = decoded;
   }
}
