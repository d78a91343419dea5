/*
 * Replays a stored block layout to one player as client-side block changes and then hands off to a
 * timed placement task. The saved text for the target is read through the manager, and its first
 * part is split into header lines whose version entry must equal the manager's format version. The
 * second part is split into block entries, each rebuilt in the player's current world and sent
 * only to that player. The sent locations, the header lines, the author and the player session
 * captured at the start are passed to BlockPlacementTask, which runs on a repeating timer.
 */
package ixveza;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

class BlockChangeTask implements Runnable {

    /**
     * Left package-visible, and the static managerOf helper below also returns it.
     */
    final BlockDataManager manager;
    private final Player player;
    private final String target;

    BlockChangeTask(BlockDataManager manager, Player player, String target) {
        this.manager = manager;
        this.player = player;
        this.target = target;
    }

    @Override
    public void run() {
        // Taken before any reading, so the placement task gets the session as it was when this run
        // started.
        PlayerState session = PlayerState.forPlayer(player);
        int[] guard = BlockDataManager.getGuard();
        // Step 1 - Get file contents
        String origin = manager.readSerialized(target);
        // The read above has already happened when a null guard ends the run, and no message is
        // sent in that case.
        if (guard == null) {
            return;
        }
        // A null result means nothing could be read for the target, and the player is told so with
        // a fixed message.
        if (origin == null) {
            player.sendMessage(strings[2]);
            return;
        }

        // Step 2 - Read the header and check its version
        String[] lines = manager.splitPart(origin, 0);
        // The header needs at least four entries: index 1 holds the version and index 3 the
        // author, and fewer entries would throw ArrayIndexOutOfBoundsException.
        String version = lines[1];
        String author;
        if (!version.equals(manager.formatVersion)) {
            // The message places the stored version before the expected one, with fixed text
            // around each.
            player.sendMessage(strings[1] + version + strings[0] + manager.formatVersion);
            return;
        } else {
            author = lines[3];
        }


        // Step 3 - Send the stored blocks to the player
        String[] airSpace = manager.splitPart(origin, 1);
        List<Location> placedAir = new ArrayList<>();
        for (String s : airSpace) {
            BlockSnapshot snapshot = manager.deserializeBlock(player.getWorld(), s);
            // Entries that cannot be rebuilt are skipped, so placedAir holds only locations that
            // were actually sent.
            if (snapshot == null) {
                continue;
            }
            Location location = snapshot.location;
            Material material = snapshot.material;
            try {
                player.sendBlockChange(location, material.createBlockData());
            } catch (NoSuchMethodError e) {
                // servers without the block data API
                player.sendBlockChange(location, material, (byte) 0);
            }
            // Location is mutable, so a copy keeps the list apart from the snapshot's own object.
            placedAir.add(location.clone());
        }

        // Step 4 - Schedule block placement
        new BlockPlacementTask(this, player, lines, author, placedAir, session)
                .runTaskTimer(PluginCore2.instance, 10L, 1L);
    }

    /**
     * Static accessor for the manager field of a given task.
     */
    static BlockDataManager managerOf(BlockChangeTask task) {
        return task.manager;
    }

    /**
     * Filled once when the class loads and read by index in run.
     */
    private static final String[] strings;

    static {
        // Each pass rebuilds one string: it skips the length character, copies that many
        // characters, transforms them, and reads the next length after the segment.
        String[] strings0 = new String[3];
        int i = 0;
        String packed = "";
        // The char literal gives a first segment length of 30.
        int segmentLength = '\u001e';
        int pos = -1;
        while (true) {
            pos++;
            // The increment steps past the length character so only segment text is copied.
            char[] v = packed.substring(pos, pos + segmentLength).toCharArray();
            int w = 0;
            do {
                int mask;
                // The mask repeats every seven characters, so positions 0, 7 and 14 share the case
                // 0 mask.
                switch (w % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 48;
                        break;
                    case 2:
                        mask = 87;
                        break;
                    case 3:
                        mask = 102;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 29;
                        break;
                    default:
                        mask = 124;
                        break;
                }
                // Each character is XORed with the fixed salt combined with its position's mask.
                v[w] = (char) (v[w] ^ (85 ^ mask));
                w++;
            } while (w < v.length);
            strings0[i++] = new String(v).intern();
            pos += segmentLength;
            // Stops once no length character follows the last segment.
            if (pos < packed.length()) {
                segmentLength = packed.charAt(pos);
            } else {
                break;
            }
        }
        strings = strings0;
    }
}
