/*
 * Forwards each received packet of the registered types to receive on the shared
 * AccuracyCheck.instance.
 */
package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.plugin.Plugin;

class PrimaryReceiveListener
extends PacketAdapter {
    final PluginCore2 owner;

    PrimaryReceiveListener(PluginCore2 core, Plugin plugin, ListenerPriority listenerPriority, PacketType[] typeArray) {
        super(plugin, listenerPriority, typeArray);
        this.owner = core;
    }

    public void onPacketReceiving(PacketEvent packetEvent) {
        String mode = PluginCore2.getMode();
        AccuracyCheck accuracyCheck = AccuracyCheck.instance;
        // With a null mode, the call is skipped while no AccuracyCheck instance exists; with a
        // non-null mode, the call goes ahead without that test.
        if (mode == null) {
            if (accuracyCheck == null) {
                return;
            }
            accuracyCheck = AccuracyCheck.instance;
        }
        accuracyCheck.receive(packetEvent);
    }
}
