/*
 * Hands every received packet of the registered types straight to the ListenerRegistry's
 * handlePacket; this class keeps no state and does no filtering of its own.
 */
package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.plugin.Plugin;

class ForwardingReceiveListener
extends PacketAdapter {
    final ListenerRegistry owner;

    ForwardingReceiveListener(ListenerRegistry registry, Plugin plugin, ListenerPriority listenerPriority, PacketType[] typeArray) {
        super(plugin, listenerPriority, typeArray);
        this.owner = registry;
    }

    public void onPacketReceiving(PacketEvent packetEvent) {
        this.owner.handlePacket(packetEvent);
    }
}
