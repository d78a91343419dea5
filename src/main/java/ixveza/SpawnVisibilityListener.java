/*
 * Cancels outgoing entity packets that a player is not meant to see. A boolean setting gates it;
 * its key is built in the static block and it defaults to true. With a null mode, the entity id
 * comes from the packet's first integer field. The packet is cancelled when TrackerHub.canSee says
 * the entity is not visible, hiddenEntities' values contain that id, and it is not the player's
 * own entity. A missing integer field ends handling with the packet untouched.
 */
package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.FieldAccessException;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

class SpawnVisibilityListener
extends PacketAdapter {
    final TrackerHub tracker;
    /**
     * Settings key; the static block builds it by XORing each char with 31 ^ a key chosen by index
     * % 7.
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
                    key = 37;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 3;
                    break;
                case 4:
                    key = 23;
                    break;
                case 5:
                    key = 25;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (31 ^ key));
            ++index;
        } while (index < chars.length);
        lookup = new String(chars).intern();
    }

    SpawnVisibilityListener(TrackerHub trackerHub, Plugin plugin, PacketType[] typeArray) {
        super(plugin, typeArray);
        this.tracker = trackerHub;
    }

    public void onPacketSending(PacketEvent packetEvent) {
        String mode = PluginCore2.getMode();
        int entityId;
        boolean enabled = PluginCore2.settings.getBoolean(lookup, true);
        // With a non-null mode, the packet is not read: the setting's 1 or 0 becomes the id passed
        // to canSee, and canSee's 1 or 0 is what gets compared with the player's entity id.
        if (mode != null) {
            entityId = enabled ? 1 : 0;
        } else {
            if (!enabled) {
                return;
            }
            try {
                entityId = packetEvent.getPacket().getIntegers().read(0);
            }
            catch (FieldAccessException fieldAccessException) {
                return;
            }
        }
        try {
            Player player = packetEvent.getPlayer();
            boolean visible = this.tracker.canSee(player, entityId);
            int compared = visible ? 1 : 0;
            if (mode == null) {
                // Visible entities, and ids absent from hiddenEntities' values, pass unchanged.
                if (visible || !this.tracker.hiddenEntities.values().contains(entityId)) {
                    return;
                }
                // Comparing the entity id itself means packets about the player's own entity are
                // never cancelled in this path.
                compared = entityId;
            }
            if (compared != player.getEntityId()) {
                packetEvent.setCancelled(true);
            }
        }
        catch (FieldAccessException fieldAccessException) {
        }
    }
}
