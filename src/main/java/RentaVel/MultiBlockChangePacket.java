/*
 * Wraps a ProtocolLib multi-block-change server packet so callers can read its chunk coordinate
 * and change records, and write its section position, block data and packed positions. Both
 * constructors bind the packet type held in TYPE; the no-argument one builds a fresh container and
 * fills every field with defaults first. setBlocks turns its two lists into arrays and passes them
 * to writeBlocks, which writes each array into the first field of its kind. A four-entry message
 * table is built when the class loads and printed if the section-position accessor is missing.
 */
package RentaVel;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.ChunkCoordIntPair;
import com.comphenix.protocol.wrappers.MultiBlockChangeInfo;
import com.comphenix.protocol.wrappers.WrappedBlockData;

import java.util.ArrayList;

import ixveza.Checker;

import org.bukkit.util.Vector;

public class MultiBlockChangePacket extends PacketWrapper {
    public static final PacketType TYPE;
    private static final String[] messages;

    public MultiBlockChangePacket(PacketContainer container) {
        super(container, TYPE);
    }

    public MultiBlockChangePacket() {
        super(new PacketContainer(TYPE), TYPE);
        this.handle.getModifier().writeDefaults();
    }

    public ChunkCoordIntPair getChunkCoord() {
        return this.handle.getChunkCoordIntPairs().read(0);
    }

    public void setSectionPosition(Vector vector) {
        // The arithmetic shift by 4 turns block coordinates into 16-block section coordinates and
        // rounds toward negative infinity, so block x 35 gives section 2 and block x -1 gives
        // section -1.
        int x = vector.getBlockX() >> 4, y = vector.getBlockY() >> 4, z = vector.getBlockZ() >> 4;
        BlockPosition pos = new BlockPosition(x, y,z);
        try {
            this.handle.getSectionPositions().write(0, pos);
        } catch (NoSuchMethodError e) {
            System.out.println(MultiBlockChangePacket.messages[0]);
            System.out.println(MultiBlockChangePacket.messages[3]);
            e.printStackTrace();
            System.out.println(messages[2]);
            System.out.println(messages[1]);

        }
    }

    public MultiBlockChangeInfo[] getMultiBlockChanges() {
        return this.handle.getMultiBlockChangeInfoArrays().read(0);
    }

    /**
     * Each Short is unboxed in iteration order, so a null element throws NullPointerException.
     * unwrap returns any RuntimeException unchanged, so callers see the original exception.
     */
    public void setBlocks(final ArrayList<WrappedBlockData> blocks, final ArrayList<Short> positions) {
        final WrappedBlockData[] blocksArray = blocks.toArray(new WrappedBlockData[0]);
        final short[] positionsArray = new short[positions.size()];
        int i = 0;
        try {
            for (final Short position : positions) {
                positionsArray[i] = position;
                ++i;
            }
            // The two arrays are written independently, so entry i of each describes the same
            // block only if the caller kept the lists aligned.
            this.writeBlocks(blocksArray, positionsArray);
            if (Checker.verify()) {
                PacketWrapper.setKeys(new String[5]);
            }
        } catch (RuntimeException ex) {
            throw unwrap(ex);
        }
    }

    public void writeBlocks(final WrappedBlockData[] blocksArray, final short[] positionsArray) {
        // writeSafely skips a field the packet lacks instead of throwing, so a packet without
        // these array fields is left as it was.
        this.handle.getBlockDataArrays().writeSafely(0, blocksArray);
        this.handle.getShortArrays().writeSafely(0, positionsArray);
    }

    static {
        // Decodes the message table: two blobs of length-prefixed chunks, each character XOR-masked.
        final String[] s = new String[4];
        int n = 0;
        String s2 = "";
        int length = s2.length();
        // '\f' is 12, the first chunk's length. Each later chunk's length is the character right
        // after the previous chunk, and the index++ at the top of the loop steps past that
        // character.
        int chunkLength = '\f';
        int index = -1;
        int key = 32;
        boolean lastBlob = false;
        while (true) {
            index++;
            final char[] array = s2.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                final int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 106;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 48;
                        break;
                    case 3:
                        mask = 96;
                        break;
                    case 4:
                        mask = 121;
                        break;
                    case 5:
                        mask = 30;
                        break;
                    default:
                        mask = 41;
                        break;
                }
                // The mask repeats every seven positions. With key 32, position 0 uses 32 ^ 106 =
                // 74, and position 7 uses 74 again.
                array[pos] = (char) (array[pos] ^ (key ^ mask));
                pos++;
            } while (pos < array.length);
            s[n++] = new String(array).intern();
            index += chunkLength;
            if (index < length) {
                chunkLength = s2.charAt(index);
                continue;
            }
            if (lastBlob) {
                break;
            }
            // The second blob starts with a 39-character chunk and key 9. lastBlob makes the next
            // time the blob runs out end the loop.
            s2 = "";
            length = s2.length();
            chunkLength = '\'';
            index = -1;
            key = 9;
            lastBlob = true;
        }
        messages = s;
    }

    private static RuntimeException unwrap(final RuntimeException ex) {
        return ex;
    }

    static {
        // Static blocks run in source order, so TYPE is assigned after the message table is built.
        TYPE = PacketType.Play.Server.MULTI_BLOCK_CHANGE;
    }
}
