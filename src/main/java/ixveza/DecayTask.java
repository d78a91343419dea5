/*
 * Runs on a schedule and lowers each online player's pending value in the owner's pendingPlayers
 * map by a configured step, dropping the entry once it would go below zero. Values at or above a
 * configured threshold fall more slowly, so high values persist longer. The two setting names come
 * from configKeys, built once in the static block.
 */
package ixveza;

import org.bukkit.entity.Player;

class DecayTask implements Runnable {
    final Flags owner;

    DecayTask(Flags flags) {
        this.owner = flags;
    }

    @Override
    public void run() {
        // Read once per run so every player in this pass sees the same mode.
        boolean isEnabled2 = Flags.isEnabled2();
        for (Player player : this.owner.checker.players) {
            String name = player.getName();
            if (!this.owner.pendingPlayers.containsKey(name)) continue;
            double value = this.owner.pendingPlayers.get(name);
            double step = 0.25;
            try {
                // The step is read before the mode check, so a failing lookup still only leaves
                // the 0.25 default.
                step = this.owner.settings.getDouble(configKeys[0], true);
            }
            catch (Exception exception) {
                // keep the default step
            }
            if (!isEnabled2) continue;
            // At or above the threshold the value decays five times slower
            if (value >= this.owner.settings.getThreshold(configKeys[1], true)) {
                step /= 5.0;
            }
            // Example: 0.25 minus a 0.25 step gives 0.0, which is kept; 0.2 gives -0.05 and the
            // entry is removed instead of stored as negative.
            if ((value -= step) < 0.0) {
                this.owner.pendingPlayers.remove(name);
                continue;
            }
            this.owner.pendingPlayers.put(name, value);
        }
    }

    /**
     * Setting names in use order: index 0 is the decay step, index 1 the threshold.
     */
    private static final String[] configKeys;

    // Decodes the configuration keys
    static {
        String[] keys = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u0011';
        int offset = -1;
        while (true) {
            // Each part starts one char after the previous part; that char holds the length of the
            // next part.
            char[] chars = packed.substring(++offset, offset + partLength).toCharArray();
            int index = 0;
            do {
                // Each char is XORed with 40 combined with one of seven constants, chosen by the
                // char's position modulo 7.
                chars[index] = (char)(chars[index] ^ (40 ^ (index % 7 != 0 ? (index % 7 != 1 ? (index % 7 != 2 ? (index % 7 != 3 ? (index % 7 != 4 ? (index % 7 != 5 ? 51 : 11) : 124) : 51) : 42) : 28) : 12)));
                ++index;
            } while (index < chars.length);
            keys[count++] = new String(chars).intern();
            offset += partLength;
            if (offset >= packedLength) break;
            partLength = packed.charAt(offset);
        }
        configKeys = keys;
    }
}
