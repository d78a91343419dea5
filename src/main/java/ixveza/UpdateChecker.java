/*
 * Fetches a text resource from a fixed address and compares its lines with the plugin's version,
 * ignoring case. A line result sets the static upToDate flag, clears updateNotice and empties the
 * plugin's pendingUpdates. When the guard is null, lines matching neither the plugin version nor
 * knownVersion are skipped, and a line matching either one counts as up to date. Any failure while
 * connecting or reading ends the run quietly, leaving earlier values as they were.
 */
package ixveza;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

class UpdateChecker implements Runnable {
    final PluginCore2 plugin;
    UpdateChecker(PluginCore2 plugin) { this.plugin = plugin; }
    @Override public void run() {
        String guard = PluginCore2.getGuard();
        BufferedReader reader;
        String version;
        try {
            URL url = new URL(updateUrl);
            URLConnection conn = url.openConnection();
            // Only the connect step is limited, to 300 milliseconds; reads have no timeout.
            conn.setConnectTimeout(300);
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            version = PluginCore2.instance.getDescription().getVersion();
        } catch (Exception e) {
            return;
        }
        try (BufferedReader in = reader) {
            while (true) {
                String line = in.readLine();
                if (line == null) {
                    if (guard == null) return;
                } else {
                    boolean matches = line.equalsIgnoreCase(version);
                    if (guard == null) {
                        if (!matches && !line.equalsIgnoreCase(plugin.knownVersion)) continue;
                        matches = true;
                    }
                    // Each handled line overwrites the flag, so the last one handled decides it.
                    PluginCore2.upToDate = matches;
                    PluginCore2.updateNotice = null;
                }
                // Runs after each handled line and also after a null read when the guard is
                // non-null.
                plugin.pendingUpdates.clear();
            }
        } catch (Exception e) {}
    }
    private static final String updateUrl;
    static {
        // Built once at class load from a single packed segment, using salt 13 and the same
        // seven-position mask cycle as the other classes.
        char[] v = "".toCharArray();
        int w = 0;
        do {
            int mask;
            switch (w % 7) {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 21;
                    break;
                case 2:
                    mask = 2;
                    break;
                case 3:
                    mask = 107;
                    break;
                case 4:
                    mask = 16;
                    break;
                case 5:
                    mask = 53;
                    break;
                default:
                    mask = 13;
                    break;
            }
            v[w] = (char) (v[w] ^ (13 ^ mask));
            w++;
        } while (w < v.length);
        updateUrl = new String(v).intern();
    }
}
