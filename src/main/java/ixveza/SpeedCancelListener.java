/*
 * Counts received packets per player and cancels each one once the count passes a configured
 * limit. The count lives in the packetCount field of the player's PlayerState, and this listener
 * never resets it. Three config keys drive the check: an on switch, the limit, and whether to
 * cancel.
 */
package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.plugin.Plugin;

class SpeedCancelListener extends PacketAdapter {
    /**
     * Config keys: index 0 toggles cancelling, 1 holds the limit, and 2 turns the check on.
     */
    private static final String[] KEYS;
    static {
        // Decodes the packed string constants; each part after the first is prefixed by its length
        final String[] strings = new String[3];
        int i = 0;
        final String substring = "";
        final int length = substring.length();
        // Length of the first packed part; the later two parts read their length from the char
        // before them.
        int n = 24;
        int index = -1;
        while (true) {
            ++index;
            final char[] charArray = substring.substring(index, index + n).toCharArray();
            int n3 = 0;
            do {
                int n6;
                switch (n3 % 7) {
                    case 0: {
                        n6 = 88;
                        break;
                    }
                    case 1: {
                        n6 = 30;
                        break;
                    }
                    case 2: {
                        n6 = 22;
                        break;
                    }
                    case 3: {
                        n6 = 24;
                        break;
                    }
                    case 4: {
                        n6 = 105;
                        break;
                    }
                    case 5: {
                        n6 = 53;
                        break;
                    }
                    default: {
                        n6 = 74;
                        break;
                    }
                }
                charArray[n3] = (char)(charArray[n3] ^ (79 ^ n6));
                ++n3;
            } while (n3 < charArray.length);
            strings[i++] = new String(charArray).intern();
            if ((index += n) < length) {
                n = substring.charAt(index);
                continue;
            }
            break;
        }
        KEYS = strings;
    }
    
    final PluginCore2 core;
    
    SpeedCancelListener(final PluginCore2 core, final Plugin plugin, final ListenerPriority listenerPriority, final PacketType[] array) {
        super(plugin, listenerPriority, array);
        this.core = core;
    }
    
    public void onPacketReceiving(final PacketEvent packetEvent) {
        // Branches guarded by this flag only run while the core's tag is null
        final boolean hasTag = PluginCore2.getTag() != null;
        // Defaults to true, so the check runs when the key is absent.
        if (!PluginCore2.configStore.getBoolean2(SpeedCancelListener.KEYS[2], true)) {
            return;
        }
        // Any exception in the lookup or the counting is swallowed, and the packet goes through
        // uncancelled.
        try {
            final PlayerState state = PlayerState.find(packetEvent.getPlayer());
            if (!hasTag) {
                if (state == null) {
                    return;
                }
                // Without a tag, every packet counts, including those that end up cancelled.
                state.packetCount++;
            }
            final double count = state.packetCount;
            final double limit = PluginCore2.configStore.getDouble(SpeedCancelListener.KEYS[1], 10.0);
            boolean cancel;
            if (hasTag) {
                cancel = count != limit;
            }
            else {
                // The count must exceed the limit. With the default of 10, packets 1 to 10 pass,
                // and the 11th and every later packet reach the cancel decision.
                if (!(count > limit)) {
                    return;
                }
                // Cancelling also defaults to true when its key is absent.
                cancel = PluginCore2.configStore.getBoolean2(SpeedCancelListener.KEYS[0], true);
            }
            if (cancel) {
                packetEvent.setCancelled(true);
            }
        }
        catch (Exception e) {
        }
    }
}
