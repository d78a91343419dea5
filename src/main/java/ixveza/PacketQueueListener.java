/*
 * Buffers a player's recent matching inbound packets. A received packet whose lowercased type name
 * contains the lookup key is appended to the player's PlayerState.packetQueue. The queue is then
 * trimmed from the front to ten entries. The value returned by ImpossibleHitCheck.queueFlags()
 * decides only whether the trim starts by checking the size or by dropping the head.
 */
package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

class PacketQueueListener
extends PacketAdapter {
    final ReceiveHub owner;
    /**
     * Key searched for inside the lowercased packet type name; the static block builds it by
     * XORing each char with 121 ^ a key picked by index % 7.
     */
    private static final String lookup;

    static {
        // decodes the obfuscated key string
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 100;
                    break;
                case 4:
                    key = 108;
                    break;
                case 5:
                    key = 115;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (121 ^ key));
            ++index;
        } while (index < chars.length);
        lookup = new String(chars).intern();
    }

    PacketQueueListener(ReceiveHub receiveHub, Plugin plugin, ListenerPriority listenerPriority, PacketType[] packetTypeArray) {
        super(plugin, listenerPriority, packetTypeArray);
        this.owner = receiveHub;
    }

    public void onPacketReceiving(PacketEvent packetEvent) {
        boolean checkSize;
        Player player = packetEvent.getPlayer();
        // Only tested for null; a non-null value makes the first loop pass remove before checking
        // the size.
        int[] flags = ImpossibleHitCheck.queueFlags();
        PacketContainer packetContainer = packetEvent.getPacket();
        // The comparison runs on a lowercased type name, so uppercase letters in lookup would
        // never match.
        if (packetEvent.getPacketType().toString().toLowerCase().contains(lookup)) {
            PlayerState playerState = PlayerState.get(player);
            playerState.packetQueue.add(packetContainer);
            // trim the queue down to ten packets
            checkSize = flags == null;
            // Trace with flags null and 11 entries: 11 > 10 so remove one, then 10 <= 10 returns.
            // A non-null flags value skips the first check and drops an entry straight away.
            while (true) {
                if (checkSize) {
                    if (playerState.packetQueue.size() <= 10) {
                        return;
                    }
                    checkSize = false;
                } else {
                    // Removing index 0 discards the packet appended longest ago.
                    playerState.packetQueue.remove(0);
                    checkSize = true;
                }
            }
        }
    }
}
