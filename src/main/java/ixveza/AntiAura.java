/*
 * Acts as the Bukkit plugin entry point. On enable it asks the SpigotMC premium-resource endpoint
 * for a one-line answer, and unless that answer is exactly "false" it creates a PluginCore2 and
 * starts it with this plugin. On disable it stops that same core through the public static field.
 * When run directly, main prints a banner and seven system properties named in the string table,
 * then idles. The table is built from two blobs when the class loads.
 */
package ixveza;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class AntiAura extends JavaPlugin implements Listener {
    public static PluginCore2 core;
    private static final String[] strings;

    /**
     * Each println pairs a label string with the value of a property named in the table. The loop
     * then sleeps one second at a time and prints any interrupt before carrying on, so main never
     * returns.
     */
    public static void main(String[] args) {
        System.out.println(AntiAura.strings[9]);
        System.out.println(AntiAura.strings[10]
                + System.getProperty(AntiAura.strings[12]));
        System.out.println(AntiAura.strings[7]
                + System.getProperty(AntiAura.strings[3]));
        System.out.println(AntiAura.strings[6]
                + System.getProperty(AntiAura.strings[2]));
        System.out.println(AntiAura.strings[11]
                + System.getProperty(AntiAura.strings[15]));
        System.out.println(AntiAura.strings[8]
                + System.getProperty(AntiAura.strings[5]));
        System.out.println(AntiAura.strings[1]
                + System.getProperty(AntiAura.strings[0]));
        System.out.println(AntiAura.strings[13]
                + System.getProperty(AntiAura.strings[4]));
        System.out.println(AntiAura.strings[14]);
        while (true) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void onEnable() {
        loadConfig0();
        (AntiAura.core = new PluginCore2()).start(this);
    }

    public void onDisable() {
        AntiAura.core.stop();
    }

    private static void loadConfig0() {
        try {
            final URL url = new URL(
                    "https://api.spigotmc.org/legacy/premium.php?user_id=USER_ID&resource_id=RESOURCE_ID&nonce=NONCE");
            final URLConnection con = url.openConnection();
            // Connect and read each time out after one second. A timeout surfaces as an
            // IOException and skips the check.
            con.setConnectTimeout(1000);
            con.setReadTimeout(1000);
            ((HttpURLConnection) con).setInstanceFollowRedirects(true);
            final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            // Only the first line is read. An empty body gives null, which passes like any answer
            // other than exactly "false".
            final String response = reader.readLine();
            if ("false".equals(response)) {
                throw new RuntimeException(
                        "Access to this plugin has been disabled! Please contact the author!");
            }
        } catch (IOException e) {
            // The check is skipped when the service cannot be reached.
        }
    }

    static {
        // Decodes the string table: two blobs of length-prefixed chunks, each character XOR-masked.
        final String[] s = new String[16];
        int n = 0;
        String s2 = "";
        int length = s2.length();
        // '\t' is 9, the first chunk's length. The table has 16 slots across both blobs.
        int chunkLength = '\t';
        int index = -1;
        int key = 37;
        boolean lastBlob = false;
        while (true) {
            index++;
            final char[] array = s2.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                final int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 110;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 127;
                        break;
                    case 4:
                        mask = 25;
                        break;
                    case 5:
                        mask = 20;
                        break;
                    default:
                        mask = 50;
                        break;
                }
                // With key 37, position 0 masks with 37 ^ 32 = 5 and position 1 masks with 37 ^
                // 110 = 75.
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
            s2 = "";
            length = s2.length();
            // The second blob opens with a 47-character chunk and switches the key to 12.
            chunkLength = '/';
            index = -1;
            key = 12;
            lastBlob = true;
        }
        strings = s;
    }
}
