/*
 * Delegates each received packet of the registered types straight to onPacket of the ParticleUtil
 * passed in. Priority and type filtering come only from the constructor arguments.
 */
package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.plugin.Plugin;

class RelayReceiveListener
extends PacketAdapter {
    final ParticleUtil owner;

    RelayReceiveListener(ParticleUtil option, Plugin plugin, ListenerPriority listenerPriority, PacketType[] typeArray) {
        super(plugin, listenerPriority, typeArray);
        this.owner = option;
    }

    public void onPacketReceiving(PacketEvent packetEvent) {
        this.owner.onPacket(packetEvent);
    }
}
