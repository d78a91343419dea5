/*
 * Handles incoming packets of the given types by deriving an id from each: the first long field,
 * else the first integer field, or the number of long fields when no module list exists. It passes
 * the player's state and the id to the owner's recordResponse, then drops that id from
 * violationLog. The send listener filled that entry with a send time.
 */
package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.plugin.Plugin;

class ReceiveTimeListener
  extends PacketAdapter
{
  final PingCalculatorCheck owner;

  ReceiveTimeListener(PingCalculatorCheck check, Plugin plugin, ListenerPriority priority, PacketType[] types)
  {
    super(plugin,priority,types);
    this.owner = check;
  }

  public void onPacketReceiving(PacketEvent event) {
    CheckModule[] modules = ParticleHub.getModules();
    PlayerState state = PlayerState.find(event.getPlayer());

    PacketContainer packet = event.getPacket();
    long id = 0L;
    int size = packet.getLongs().size();
    // without a module list the long field count is used as the id
    if (modules == null) {
      id = size;
    } else {
      id = size > 0 ?
        packet.getLongs().read(0).longValue() :
        packet.getIntegers().read(0).intValue();
    }

    // recordResponse runs while the violationLog entry for this id is still present.
    this.owner.recordResponse(state, Long.valueOf(id));

    state.violationLog.remove(Long.valueOf(id));
  }
}
