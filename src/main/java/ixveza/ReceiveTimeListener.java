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
    CheckModule[] all_checks = ParticleHub.getModules();
    PlayerState p2 = PlayerState.find(event.getPlayer());

    PacketContainer pc = event.getPacket();
    long id = 0L;
    int size = pc.getLongs().size();
    // without a module list the long field count is used as the id
    if (all_checks == null) {
      id = size;
    } else {
      id = size > 0 ?
        ((Long)pc.getLongs().read(0)).longValue() :
        ((Integer)pc.getIntegers().read(0)).intValue();
    }

    this.owner.recordResponse(p2, Long.valueOf(id));

    p2.violationLog.remove(Long.valueOf(id));
  }
}
