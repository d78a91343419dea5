/*
 * Writes one player's saved record to a file in a folder the code creates when needed. The record
 * starts with the manager's format version, three fixed strings and the given header, followed by
 * the session identifier and every marked point of the session. After the manager's separator come
 * the given blocks, keeping only those that are occluding or whose lowercase type name contains a
 * fixed word. The whole text is written as a single Java-serialized String to the path the manager
 * builds from the player's name.
 */
package ixveza;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

class BlockDataSaveTask implements Runnable {

    final BlockDataManager manager;
    private final String header;
    private final PlayerState session;
    /**
     * Raw set whose elements are cast to Block in run, so any other element type throws
     * ClassCastException there.
     */
    private final Set entries;
    private final Player player;

    BlockDataSaveTask(BlockDataManager manager, String header, PlayerState session, Set entries, Player player) {
        this.manager = manager;
        this.header = header;
        this.session = session;
        this.entries = entries;
        this.player = player;
    }

    @Override
    public void run() {
        int[] guard = BlockDataManager.getGuard();
        File folder = new File(strings[2]);
        // The folder is created only when it is missing and the guard is non-null.
        if (guard != null && !folder.exists()) {
            folder.mkdirs();
        }
        StringBuilder content = new StringBuilder();
        content.append(manager.formatVersion).append(strings[1]).append(strings[0]).append(strings[4])
                .append(header).append("").append(session.identifier.toString()).append("");
        // Marked points are written in the iteration order of the session's collection, each cast
        // to MarkedPoint.
        for (Iterator it = session.markedPoints.iterator(); it.hasNext(); ) {
            MarkedPoint changedBlock = (MarkedPoint) it.next();
            content.append(BlockDataManager.serializePoint(changedBlock)).append("");
        }
        // The separator divides the point section from the block section.
        content.append(manager.separator);
        Iterator it = entries.iterator();
        while (it.hasNext()) {
            Block block = (Block) it.next();
            // Occluding blocks are always kept; a non-occluding block is kept only when its
            // lowercase type name contains the fixed word, and every other block is left out of
            // the file.
            boolean needsReading = block.getType().isOccluding();
            if (!needsReading) {
                needsReading = block.getType().toString().toLowerCase().contains(strings[3]);
            }
            if (needsReading) {
                content.append(BlockDataManager.serializeBlock(block)).append("");
            }
        }
        // The output stream is closed by try-with-resources; an IOException is only printed, so
        // the file may be missing or incomplete.
        try (FileOutputStream fos = new FileOutputStream(manager.toFilePath(player.getName()))) {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // writeObject stores the text in Java serialization format, not as plain characters.
            oos.writeObject(content.toString());
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static final String[] strings;

    static {
        // Five strings come from two packed sources, each a chain of length character followed by
        // that many characters.
        String[] strings0 = new String[5];
        int i = 0;
        String packed = "";
        // The first source starts with a segment length of 58 and salt 30.
        int segmentLength = ':';
        int salt = 30;
        boolean secondPart = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] v = packed.substring(pos, pos + segmentLength).toCharArray();
            int w = 0;
            do {
                int mask;
                switch (w % 7) {
                    case 0:
                        mask = 29;
                        break;
                    case 1:
                        mask = 109;
                        break;
                    case 2:
                        mask = 9;
                        break;
                    case 3:
                        mask = 29;
                        break;
                    case 4:
                        mask = 22;
                        break;
                    case 5:
                        mask = 33;
                        break;
                    default:
                        mask = 119;
                        break;
                }
                v[w] = (char) (v[w] ^ (salt ^ mask));
                w++;
            } while (w < v.length);
            strings0[i++] = new String(v).intern();
            pos += segmentLength;
            if (pos < packed.length()) {
                // When the first source runs out, decoding restarts on the second source with salt
                // 68 and a first segment length of 3; the loop ends when the second source runs
                // out.
                segmentLength = packed.charAt(pos);
            } else if (!secondPart) {
                // the remaining strings are packed separately with another salt
                packed = "";
                segmentLength = 3;
                pos = -1;
                salt = 68;
                secondPart = true;
            } else {
                break;
            }
        }
        strings = strings0;
    }

}
