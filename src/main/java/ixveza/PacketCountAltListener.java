/*
 * Counts received packets per player after first passing every packet to the Flags,
 * ImpossibleHitCheck and ParticleHub handlers. The handlers run before the config switch is read,
 * so they still see packets when counting is turned off. The count goes into the healthDrops field
 * of the player's PlayerState, which is found through PlayerState.find.
 */
package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.plugin.Plugin;

class PacketCountAltListener extends PacketAdapter {
    /**
     * Config key of the boolean switch for counting, which defaults to true. It is built by the
     * static initializer.
     */
    private static final String KEY;
    final PluginCore2 core;
    
    PacketCountAltListener(final PluginCore2 core, final Plugin plugin, final ListenerPriority listenerPriority, final PacketType[] array) {
        super(plugin, listenerPriority, array);
        this.core = core;
    }
    
    public void onPacketReceiving(final PacketEvent packetEvent) {
        // Branches guarded by this flag only run while the core's tag is null
        final boolean hasTag = PluginCore2.getTag() != null;
        Flags.instance.handlePacket(packetEvent);
        ImpossibleHitCheck.instance.onPositionPacket(packetEvent);
        ImpossibleHitCheck.instance.onLookPacket(packetEvent);
        ParticleHub.instance.onPacketSend(packetEvent);
        // A false value stops only the counting below, not the handler calls above.
        if (!PluginCore2.configStore.getBoolean2(PacketCountAltListener.KEY, true)) {
            return;
        }
        try {
            // Players without a PlayerState are skipped. Any exception from the lookup or the
            // increment is swallowed.
            final PlayerState state = PlayerState.find(packetEvent.getPlayer());
            if (!hasTag && state == null) {
                return;
            }
            state.healthDrops++;
        }
        catch (Exception e) {
        }
    }
    
    static {
        // Decodes the string constant
        final char[] charArray = "".toCharArray();
        int n = 0;
        do {
            int n4;
            switch (n % 7) {
                case 0: {
                    n4 = 64;
                    break;
                }
                case 1: {
                    n4 = 79;
                    break;
                }
                case 2: {
                    n4 = 102;
                    break;
                }
                case 3: {
                    n4 = 80;
                    break;
                }
                case 4: {
                    n4 = 43;
                    break;
                }
                case 5: {
                    n4 = 81;
                    break;
                }
                default: {
                    n4 = 42;
                    break;
                }
            }
            // Each char is XORed with 30 combined with a mask picked by its index mod 7.
            charArray[n] = (char)(charArray[n] ^ (30 ^ n4));
            ++n;
        } while (n < charArray.length);
        KEY = new String(charArray).intern();
    }
}
