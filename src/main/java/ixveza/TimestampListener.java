/*
 * Records when each player last sent a packet. While a boolean setting is on, each received packet
 * of the registered types stamps the player's PlayerState.lastPacketNanos with System.nanoTime().
 * The setting's key is built in the static block and defaults to true. In the null-mode path, the
 * handler also sets packetReceived and skips players without a PlayerState. Any exception thrown
 * during the lookup or the update is caught and ignored.
 */
package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.plugin.Plugin;

class TimestampListener
extends PacketAdapter {
    final PluginCore2 owner;
    /**
     * Settings key read on every packet; the static block builds it by XORing each char with 35 ^
     * a key selected by index % 7.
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
                    key = 79;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 99;
                    break;
                case 4:
                    key = 49;
                    break;
                case 5:
                    key = 39;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (35 ^ key));
            ++index;
        } while (index < chars.length);
        lookup = new String(chars).intern();
    }

    TimestampListener(PluginCore2 core, Plugin plugin, ListenerPriority listenerPriority, PacketType[] packetTypeArray) {
        super(plugin, listenerPriority, packetTypeArray);
        this.owner = core;
    }

    public void onPacketReceiving(PacketEvent packetEvent) {
        String mode = PluginCore2.getMode();
        boolean enabled = PluginCore2.settings.getBoolean(lookup, true);
        // Since the default is true, timestamps are only skipped when the setting is explicitly
        // false.
        if (!enabled) {
            return;
        }
        try {
            PlayerState playerState = PlayerState.get(packetEvent.getPlayer());
            // Only the null-mode path sets packetReceived; with a non-null mode, only the
            // timestamp is updated.
            if (mode == null) {
                if (playerState == null) {
                    return;
                }
                playerState.packetReceived = true;
            }
            // nanoTime has no fixed origin, so this value is meaningful only as a difference from
            // other nanoTime readings, such as elapsed time since the previous packet.
            playerState.lastPacketNanos = System.nanoTime();
        }
        catch (Exception exception) {
        }
    }
}
