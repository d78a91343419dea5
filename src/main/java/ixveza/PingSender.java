/*
 * Sends each player a server transaction packet whose short id encodes a rotating slot, and
 * records the send time in that slot of the player's ping samples. The slot is the player state's
 * groundTicks counter. With modules present it advances each run and wraps to 0 at 99. Without
 * modules it is reset to 0 on every run.
 */
package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.bukkit.entity.Player;

class PingSender implements Runnable {
    final PingSpoofCheck owner;

    PingSender(PingSpoofCheck check) {
        owner = check;
    }

    public void run() {
            Checker[] modules = ParticleHub.getModules();
            Iterator iterator = owner.plugin.players.iterator();
            // without modules the first player is taken before hasNext is checked
            boolean checkNext = modules != null;
            while (true) {
                if (checkNext && !iterator.hasNext()) {
                    return;
                }
                checkNext = true;
              Player player = (Player) iterator.next();
              PlayerState state=PlayerState.find(player);
                    state.groundTicks++;
                    // With modules, the slot runs 1 to 98 and then 0; for example, 98 becomes 99
                    // and wraps to 0. pingSamples therefore needs at least 99 entries.
                    if (modules == null || state.groundTicks >= 99) {
                        state.groundTicks = 0;
                    }
                    int i = state.groundTicks;
                    final PacketContainer packet = new PacketContainer(PacketType.Play.Server.TRANSACTION);
                    // The id is the slot plus the check's offset, cast to short, so sums above the
                    // short range wrap.
                    packet.getShorts().write(0, (short) (i + owner.transactionOffset));
                    packet.getIntegers().write(0, 0);
                    packet.getBooleans().write(0, false);
                    try {
                        owner.protocolManager.sendServerPacket(player, packet);
                        // The time is stored only after a successful send, so a failed send keeps
                        // the slot's earlier timestamp.
                        state.pingSamples[i] = System.currentTimeMillis();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
            }
        }
}
