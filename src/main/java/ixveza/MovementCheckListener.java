/*
 * Checks each received movement packet for a jump from the player's stored position that is too
 * long, and cancels the packet or flags the player. It reads the packet's first three doubles as a
 * position and compares it with the Vector kept under the player's name in the core's
 * lastPositions map. Each move over the limit raises a per-name score in the core's violations
 * map. Names that reach the limit go into the core's flagged collection, and their score is
 * cleared.
 */
package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

class MovementCheckListener extends PacketAdapter {
    /**
     * Five config keys, in the order they are built: 0 selects the configured mode, 1 toggles
     * cancelling, 2 and 3 govern the violation limit, and 4 holds the maximum distance.
     */
    private static final String[] KEYS;
    static {
        // Decodes two packed groups of string constants; each part after the first is prefixed by its length
        final String[] strings = new String[5];
        int i = 0;
        String substring = "";
        int length = substring.length();
        int n = 15;
        int index = -1;
        int key = 124;
        boolean secondGroup = false;
        while (true) {
            ++index;
            final char[] charArray = substring.substring(index, index + n).toCharArray();
            int n3 = 0;
            do {
                int n6;
                switch (n3 % 7) {
                    case 0: {
                        n6 = 127;
                        break;
                    }
                    case 1: {
                        n6 = 78;
                        break;
                    }
                    case 2: {
                        n6 = 120;
                        break;
                    }
                    case 3: {
                        n6 = 7;
                        break;
                    }
                    case 4: {
                        n6 = 31;
                        break;
                    }
                    case 5: {
                        n6 = 6;
                        break;
                    }
                    default: {
                        n6 = 18;
                        break;
                    }
                }
                // Each char is XORed with the group key combined with a mask chosen by its
                // position mod 7.
                charArray[n3] = (char)(charArray[n3] ^ (key ^ n6));
                ++n3;
            } while (n3 < charArray.length);
            strings[i++] = new String(charArray).intern();
            // Moves past the part. If text remains, the char at index gives the next part's
            // length, and the ++index at the loop top steps over it.
            if ((index += n) < length) {
                n = substring.charAt(index);
                continue;
            }
            if (secondGroup) {
                break;
            }
            // Restarts on the second group with its own first length and key, and keeps filling
            // strings from slot i.
            substring = "";
            length = substring.length();
            n = 18;
            index = -1;
            key = 8;
            secondGroup = true;
        }
        KEYS = strings;
    }
    
    final PluginCore2 core;
    
    MovementCheckListener(final PluginCore2 core, final Plugin plugin, final ListenerPriority listenerPriority, final PacketType[] array) {
        super(plugin, listenerPriority, array);
        this.core = core;
    }
    
    public void onPacketReceiving(final PacketEvent packetEvent) {
        // Branches guarded by this flag only run while the core's tag is null
        final boolean hasTag = PluginCore2.getTag() != null;
        // Any exception, such as a packet without three doubles, ends handling silently; a cancel
        // already set on the event stays set.
        try {
            final Player player = packetEvent.getPlayer();
            if (player == null) {
                return;
            }
            // Exempt players, and flying players when there is no tag, are ignored before the
            // packet is read.
            boolean skip = PluginCore2.exemptions.players.contains(player);
            if (!hasTag) {
                if (skip) {
                    return;
                }
                skip = player.isFlying();
            }
            if (skip) {
                return;
            }
            final PacketContainer packet = packetEvent.getPacket();
            final double x = packet.getDoubles().read(0);
            final double y = packet.getDoubles().read(1);
            final double z = packet.getDoubles().read(2);
            final Vector vector = new Vector(x, y, z);
            // Without a tag, a position is stored only when none exists for the name, so distances
            // are measured from that stored point.
            if (hasTag || !this.core.lastPositions.containsKey(player.getName())) {
                this.core.lastPositions.put(player.getName(), vector);
            }
            final PlayerState state = PlayerState.find(player);
            final boolean dead = player.isDead();
            if (!hasTag) {
                if (dead) {
                    return;
                }
                // When the config lacks KEYS[0], a fixed 20-block limit applies. A 25-block move
                // is cancelled and flagged at once, without any violation count.
                if (!PluginCore2.configStore.contains(MovementCheckListener.KEYS[0])) {
                    if (vector.distance((Vector) this.core.lastPositions.get(player.getName())) > 20.0) {
                        packetEvent.setCancelled(true);
                        this.core.flagged.add(player.getName());
                    }
                    return;
                }
            }
            else if (!dead) {
                vector.distance((Vector) this.core.lastPositions.get(player.getName()));
            }
            double maxDistance = PluginCore2.configStore.getDouble(MovementCheckListener.KEYS[4]);
            final int boost = state.boostTicks;
            if (!hasTag) {
                if (boost > 0) {
                    // Boost ticks widen the allowance: a configured 4.0 becomes 4 * 2 + 2 = 10.0.
                    maxDistance = maxDistance * 2.0 + 2.0;
                }
                if (!(vector.distance((Vector) this.core.lastPositions.get(player.getName())) > maxDistance)) {
                    return;
                }
                if (PluginCore2.configStore.getBoolean3(MovementCheckListener.KEYS[1])) {
                    packetEvent.setCancelled(true);
                }
                // The first move over the limit only opens a score of 1.0; each later one adds 1.0
                // below.
                if (!this.core.violations.containsKey(player.getName())) {
                    this.core.violations.put(player.getName(), 1.0);
                    return;
                }
            }
            else if (boost == 0) {
                this.core.violations.put(player.getName(), 1.0);
            }
            final double level = (Double) this.core.violations.get(player.getName()) + 1.0;
            this.core.violations.put(player.getName(), level);
            // With the default limit of 5, the fifth over-limit move raises the score to 5.0 and
            // flags the player.
            int limit = 5;
            final boolean hasLimit = PluginCore2.configStore.contains(MovementCheckListener.KEYS[2]);
            if (!hasTag) {
                if (hasLimit) {
                    // Presence is tested under KEYS[2], but the limit is read from KEYS[3].
                    limit = PluginCore2.configStore.getInt(MovementCheckListener.KEYS[3]);
                }
                if (!(level >= limit)) {
                    return;
                }
                this.core.flagged.add(player.getName());
            }
            // Clearing the score after a flag means the next over-limit move starts again at 1.0.
            this.core.violations.remove(player.getName());
        }
        catch (Exception e) {
        }
    }
}
