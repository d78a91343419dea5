/*
 * Rewrites or cancels outgoing entity packets. It reads the entity id from the first integer field
 * and asks SendHub.isVisible whether the receiving player can see that entity. When
 * FlagProvider.isActive() is true, some packets pass unchanged: those for visible entities, those
 * for the player's own entity, and all packets while passThrough is set. Otherwise, packets whose
 * type is in SendHub.offsetTypes() get shifted x and z and a y of fakeY; all others are cancelled.
 */
package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.FieldAccessException;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

class PositionOffsetListener
extends PacketAdapter {
    final SendHub owner;

    PositionOffsetListener(SendHub sendHub, Plugin plugin, PacketType[] packetTypeArray) {
        super(plugin, packetTypeArray);
        this.owner = sendHub;
    }

    public void onPacketSending(PacketEvent packetEvent) {
        boolean active = FlagProvider.isActive();
        try {
            int entityId = packetEvent.getPacket().getIntegers().read(0);
            Player player = packetEvent.getPlayer();
            PlayerState.get(player);
            int result = this.owner.isVisible(player, entityId) ? 1 : 0;
            if (active) {
                if (result != 0) return;
                if (entityId == player.getEntityId()) return;
                if (this.owner.passThrough) return;
                result = SendHub.offsetTypes().contains(packetEvent.getPacket().getType()) ? 1 : 0;
            }
            if (result != 0) {
                // shift the position randomly and replace the height
                PacketContainer packetContainer = packetEvent.getPacket();
                int offset = 20;
                int spread = offset * 2;
                double x = packetContainer.getDoubles().read(0);
                double z = packetContainer.getDoubles().read(2);
                // Each axis drops by offset + random × spread, a value in [20, 60); e.g. x = 100
                // with random 0.5 becomes 100 − (20 + 20) = 60.
                packetContainer.getDoubles().write(0, x - (offset + Math.random() * spread));
                packetContainer.getDoubles().write(2, z - (offset + Math.random() * spread));
                packetContainer.getDoubles().write(1, this.owner.fakeY);
                // Only the active path returns after the rewrite; otherwise execution falls
                // through to the cancel below.
                if (active) return;
            }
            // Reached whenever no early return occurred, including after a rewrite in the inactive
            // path.
            packetEvent.setCancelled(true);
        }
        catch (FieldAccessException fieldAccessException) {
        }
    }
}
