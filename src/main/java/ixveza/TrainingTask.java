/*
 * Wraps one call to AimRecorder.analyze in a Runnable, so the analysis can run wherever a Runnable
 * is accepted, carrying the player and entry list captured at construction.
 */
package ixveza;

import java.util.List;

import org.bukkit.entity.Player;

class TrainingTask implements Runnable
{
    final AimRecorder owner;
    private final Player player;
    private final List entries;
    private static final String[] strings;
    
    TrainingTask(final AimRecorder owner, final Player player, final List entries) {
        this.owner = owner;
        this.player = player;
        this.entries = entries;
    }
    
    @Override
    public void run() {
        // Passes a config value read with fallback 3.0, a fixed 0.5 and 0 along with the captured
        // player and entries; the first argument and the config key come from the string table.
        this.owner.analyze(TrainingTask.strings[0], this.player, 0, this.entries, this.owner.plugin.config.getDouble(TrainingTask.strings[1], 3.0), 0.5);
    }
    
    // Decodes the string table
    static {
        // Builds the two-entry table used by run, reading length-prefixed pieces and XORing each
        // character with 122 combined with a mask repeating every seven positions.
        final String[] decoded = new String[2];
        int n = 0;
        final String s = "";
        final int length = "".length();
        char c = '\r';
        int i = -1;
        while (true) {
            ++i;
            final char[] charArray = s.substring(i, i + c).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 26;
                        break;
                    }
                    case 1: {
                        mask = 78;
                        break;
                    }
                    case 2: {
                        mask = 99;
                        break;
                    }
                    case 3: {
                        mask = 50;
                        break;
                    }
                    case 4: {
                        mask = 68;
                        break;
                    }
                    case 5: {
                        mask = 14;
                        break;
                    }
                    default: {
                        mask = 108;
                        break;
                    }
                }
                charArray[index] = (char)(charArray[index] ^ (122 ^ mask));
                index++;
            } while (index < charArray.length);
            decoded[n++] = new String(charArray).intern();
            // Stops once the offset reaches the end; otherwise the character there is the next
            // piece's length.
            if ((i += c) >= length) {
                break;
            }
            c = s.charAt(i);
        }
        strings = decoded;
    }
    
}
