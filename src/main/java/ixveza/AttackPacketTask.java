/*
 * Runs against a received entity-use packet and works out which use action it carries. It stops
 * early when the packet names no entity, when that lookup throws, or when no action can be read.
 * The action is read through two accessors, each inside its own try, because either one may fail.
 * The enum-wrapper result is used only when the plain read yields nothing.
 */
package ixveza;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers.EntityUseAction;
import com.comphenix.protocol.wrappers.WrappedEnumEntityUseAction;

class AttackPacketTask implements Runnable {
    final PacketHandler     handler;
    private final PacketContainer     container;
    private final PacketEvent         event;

    AttackPacketTask(PacketHandler handler, PacketContainer container,
                     PacketEvent event) {
        this.handler = handler;
        this.container = container;
        this.event = event;
    }

    @Override
    public void run() {
        // A lookup that throws is treated the same as a missing target, and the task simply ends.
        try {
            if (container.getEntityModifier(event).read(0) == null)
                return;
        } catch (RuntimeException exec) {
            return;
        }
        EntityUseAction useAction = null;
        WrappedEnumEntityUseAction wAction = null;
        try {
            useAction = container.getEntityUseActions().read(0);
        } catch (Exception ignored) {
        }
        try {
            wAction = container.getEnumEntityUseActions().read(0);
        } catch (Exception | Error ignored) {
        }
        if (useAction == null) {
            if (wAction == null)
                return;
            useAction = wAction.getAction();
        }
        if(useAction.equals(EntityUseAction.ATTACK)) {
        }
    }
}
