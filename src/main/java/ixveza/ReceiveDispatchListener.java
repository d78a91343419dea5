/*
 * Fans each received packet out in a fixed order. AccuracyCheck.instance.receiveAny runs first,
 * then ImpossibleHitCheck.instance.processPacket, then inspectPacket on every ListenerRegistry in
 * ListenerRegistry.instances, in iteration order. Each static check is skipped only when mode is
 * null and its instance is null.
 */
package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import java.util.Iterator;

import org.bukkit.plugin.Plugin;

class ReceiveDispatchListener
extends PacketAdapter {
    final PluginCore2 owner;

    ReceiveDispatchListener(PluginCore2 core, Plugin plugin, ListenerPriority listenerPriority, PacketType[] typeArray) {
        super(plugin, listenerPriority, typeArray);
        this.owner = core;
    }

    public void onPacketReceiving(PacketEvent packetEvent) {
        String mode = PluginCore2.getMode();
        AccuracyCheck accuracyCheck = AccuracyCheck.instance;
        if (mode != null || accuracyCheck != null) {
            // The instance is re-read from the static field after the test, rather than reusing
            // the earlier local.
            accuracyCheck = AccuracyCheck.instance;
            accuracyCheck.receiveAny(packetEvent);
        }
        ImpossibleHitCheck impossibleHitCheck = ImpossibleHitCheck.instance;
        if (mode != null || impossibleHitCheck != null) {
            impossibleHitCheck = ImpossibleHitCheck.instance;
            impossibleHitCheck.processPacket(packetEvent);
        }
        Iterator iterator = ListenerRegistry.instances.iterator();
        // With a non-null mode, the first registry is handled here and the loop covers the rest,
        // so each registry is still visited exactly once.
        if (mode != null) {
            ((ListenerRegistry)iterator.next()).inspectPacket(packetEvent);
        }
        while (iterator.hasNext()) {
            ((ListenerRegistry)iterator.next()).inspectPacket(packetEvent);
        }
    }
}
