/*
 * Watches outgoing packets of the given types and reads the first integer field of each as an
 * entity id. It stores the latest packet of each type per id in the tracker's entityPackets map.
 * It then cancels the send when the id is listed in the tracker's entityIds but is neither a fake
 * entity for that player nor the player's own id. When flowFlag returns a value, the id comes from
 * the config boolean and cancelling depends on isFake instead.
 */
package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.FieldAccessException;

import java.util.HashMap;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

class PacketFilter
  extends PacketAdapter
{
  /**
   * Shared tracker that supplies entityPackets, entityIds and the isFakeEntity test.
   */
  final PacketTracker owner;
  private static final String settingKey;

  PacketFilter(PacketTracker tracker, Plugin plugin, PacketType[] types)
  {
    super(plugin, types);this.owner = tracker;
  }

  public void onPacketSending(PacketEvent event)
  {
    String flag = PluginCore2.flowFlag();
    // The id starts as 1 or 0 from the config boolean, which defaults to true; with it off and no
    // flag, packets are not inspected at all.
    int entityID = PluginCore2.config.getBoolean(settingKey, true) ? 1 : 0;
    if (flag == null)
    {
      if (entityID == 0) {
        return;
      }
      try
      {
        // A packet whose first integer field cannot be read is skipped without being recorded.
        entityID = event.getPacket().getIntegers().read(0);
      }
      catch (FieldAccessException e)
      {
        return;
      }
    }
    try
    {
      // The inner map is created once per id, and each put replaces the earlier packet of the same
      // type.
      if (flag == null && !this.owner.entityPackets.containsKey(Integer.valueOf(entityID))) {
        this.owner.entityPackets.put(Integer.valueOf(entityID),
          new HashMap<>());
      }
      ((HashMap)this.owner.entityPackets.get(Integer.valueOf(entityID))).put(event.getPacketType(), event.getPacket());
      Player player = event.getPlayer();
      boolean isFake = this.owner.isFakeEntity(player, entityID);
      if (flag != null)
      {
        if ((isFake ? 1 : 0) != player.getEntityId()) {
          event.setCancelled(true);
        }
        return;
      }
      if (isFake) {
        return;
      }
      // Example: a packet for tracked id 57 is cancelled for a player whose id is 12, but still
      // reaches player 57.
      if (!this.owner.entityIds.values().contains(Integer.valueOf(entityID))) {
        return;
      }
      if (entityID != player.getEntityId()) {
        event.setCancelled(true);
      }
    }
    catch (FieldAccessException ignored) {}
  }

  // decodes the setting key
  static {
    char[] chars = "".toCharArray();
    int index = 0;
    do
    {
      int mask;
      // The mask repeats with a period of seven across character positions.
      switch (index % 7)
      {
      case 0:
        mask = 31;break;
      case 1:
        mask = 70;break;
      case 2:
        mask = 100;break;
      case 3:
        mask = 124;break;
      case 4:
        mask = 40;break;
      case 5:
        mask = 33;break;
      default:
        mask = 67;
      }
      chars[index] = ((char)(chars[index] ^ (24 ^ mask)));
      index++;
    } while (index < chars.length);
    String key = new String(chars).intern();

    settingKey = key;
  }
}
