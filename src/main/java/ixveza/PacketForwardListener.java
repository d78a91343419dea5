/*
 * Hands each received packet to ImpossibleHitCheck's look handler and does nothing else, with no
 * config switch or exception handling of its own.
 */
package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.plugin.Plugin;

class PacketForwardListener extends PacketAdapter {
    final PluginCore2 core;
    
    PacketForwardListener(final PluginCore2 core, final Plugin plugin, final ListenerPriority listenerPriority, final PacketType[] array) {
        super(plugin, listenerPriority, array);
        this.core = core;
    }
    
    public void onPacketReceiving(final PacketEvent packetEvent) {
        // Only the look handler is called; packets are not passed to onPositionPacket here.
        ImpossibleHitCheck.instance.onLookPacket(packetEvent);
    }
}
