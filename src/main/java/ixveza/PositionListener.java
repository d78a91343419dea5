/*
 * Packet listener that reads a block position from each incoming packet of the registered types
 * and stores it as the player's open direction. It first tries the moving-block-position accessor.
 * It falls back to the block-position modifier when that accessor is missing at runtime or the
 * read hits a null. If the fallback also fails, the store is marked as not supporting positions,
 * and from then on no position is stored.
 */
package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.MovingObjectPositionBlock;

import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

class PositionListener extends PacketAdapter {
  final MessageStore owner;

  PositionListener(MessageStore store, Plugin plugin, ListenerPriority priority, PacketType[] types) {
      super(plugin, priority, types);
      owner = store;
  }

  public void onPacketReceiving(PacketEvent event) {
            String[] strings = MessageStore.getStrings();
                PlayerState state = PlayerState.find(event.getPlayer());
                PacketContainer container = event.getPacket();
                Vector position = null;
                try {
                    MovingObjectPositionBlock pos = container.getMovingBlockPositions().read(0);
                    position = pos.getPosVector();
                } catch (NoSuchMethodError | NullPointerException err) {
                    try {
                        position = container.getBlockPositionModifier().read(0).toVector();
                    } catch (Exception | Error exErr) {
                        // The flag is only ever set to true here, so after one failure every later
                        // packet is ignored, even ones a read would succeed on.
                        if (strings != null || !owner.positionsUnsupported) owner.positionsUnsupported = true;
                    }
                }
                if (position != null && !owner.positionsUnsupported) {
                    state.openDirection = position;
                }
        }
}
