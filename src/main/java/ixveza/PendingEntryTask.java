/*
 * Runnable that walks the PlayerState values in the plugin registry and passes each path node that
 * is not stopped to PluginMain.advanceNode, together with its slot position. When
 * Flags.checksEnabled() is true, a false setting under configKey turns the pass off, and each
 * player's node array is read only up to its first null slot.
 */
package ixveza;

import java.util.Iterator;

class PendingEntryTask
implements Runnable {
    private static final String configKey;
    final PluginMain plugin;

    PendingEntryTask(final PluginMain plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        boolean checksEnabled = Flags.checksEnabled();
        // The setting is read only when checks are enabled, and a missing setting counts as true,
        // so the pass runs unless it is set to false.
        if (checksEnabled && !this.plugin.settings.getBoolean(configKey, true)) {
            return;
        }
        Iterator iterator = this.plugin.registry.playerStates.values().iterator();
        // without checksEnabled, each loop runs its first pass before testing its condition
        boolean checkNext = checksEnabled;
        while (true) {
            if (checkNext && !iterator.hasNext()) {
                return;
            }
            checkNext = true;
            PlayerState playerState = (PlayerState) iterator.next();
            // index tracks i: it starts at 0 for the first slot, and it is the value advanceNode
            // receives.
            int index = 0;
            PathNode[] pathNodeArray = playerState.nodes;
            int length = pathNodeArray.length;
            boolean checkBound = checksEnabled;
            for (int i = 0; !checkBound || i < length; ++i) {
                checkBound = true;
                PathNode pathNode = pathNodeArray[i];
                if (checksEnabled && pathNode == null) {
                    break;
                }
                // Stopped nodes still advance index, so the nodes after them get their real array
                // position.
                if (!pathNode.stopped) {
                    this.plugin.advanceNode(pathNode, index);
                }
                ++index;
            }
        }
    }

    // decodes the obfuscated string constant
    static {
        char[] chars = "".toCharArray();
        int pos = 0;
        // a single character is decoded before the length is first tested
        boolean testEnd = chars.length > 1;
        while (!testEnd || pos < chars.length) {
            testEnd = true;
            int key;
            switch (pos % 7) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 3;
                    break;
                case 4:
                    key = 75;
                    break;
                case 5:
                    key = 92;
                    break;
                default:
                    key = 62;
                    break;
            }
            // Each character is XORed with 67 combined with a key picked by its position mod 7, so
            // the mask repeats every seven characters; the result is interned into configKey.
            chars[pos] = (char) (chars[pos] ^ (67 ^ key));
            pos++;
        }
        configKey = new String(chars).intern();
    }
}
