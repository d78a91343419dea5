/*
 * Keeps a short rolling buffer of recent inbound packets per player. When a received packet's type
 * name, lowercased, contains the lookup key, its PacketContainer is appended to the player's
 * PlayerState.packetQueue. Entries are then evicted from the front until at most ten remain.
 * ImpossibleHitCheck.queueFlags() only decides whether trimming starts with a size test or with an
 * immediate removal.
 */
package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

class InboundQueueListener
extends PacketAdapter {
    final BufferHub owner;
    /**
     * Substring searched for in the lowercased packet type name; the static block builds it by
     * XORing each char with 25 ^ a key chosen by index % 7.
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
                    key = 86;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 105;
                    break;
                case 4:
                    key = 83;
                    break;
                case 5:
                    key = 39;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (25 ^ key));
            ++index;
        } while (index < chars.length);
        lookup = new String(chars).intern();
    }

    InboundQueueListener(BufferHub bufferHub, Plugin plugin, ListenerPriority listenerPriority, PacketType[] packetTypeArray) {
        super(plugin, listenerPriority, packetTypeArray);
        this.owner = bufferHub;
    }

    public void onPacketReceiving(PacketEvent packetEvent) {
        boolean checkSize;
        // Only its nullness matters: null makes the trim loop test the size before its first
        // removal.
        int[] flags = ImpossibleHitCheck.queueFlags();
        Player player = packetEvent.getPlayer();
        PacketContainer packetContainer = packetEvent.getPacket();
        // The type name is lowercased before the contains test, so any uppercase char in lookup
        // could never match.
        if (packetEvent.getPacketType().toString().toLowerCase().contains(lookup)) {
            PlayerState playerState = PlayerState.get(player);
            playerState.packetQueue.add(packetContainer);
            // trim the queue down to ten packets
            checkSize = flags == null;
            // The loop alternates a size test and a removal; e.g. with flags null and 12 entries:
            // 12 > 10, remove, 11 > 10, remove, 10, return. With flags non-null, the head is
            // removed once before the first test.
            while (true) {
                if (checkSize) {
                    if (playerState.packetQueue.size() <= 10) {
                        return;
                    }
                    checkSize = false;
                } else {
                    // Index 0 holds the earliest appended packet, so the oldest entry is evicted
                    // first.
                    playerState.packetQueue.remove(0);
                    checkSize = true;
                }
            }
        }
    }
}
