package ixveza;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DebugLogger {
    private LogLevel level;
    private CommandSender sender;
    int severeLevel;
    int warningLevel;
    int infoLevel;
    int debugLevel;
    int developerLevel;
    HashMap levelThresholds;
    public static DebugLogger instance;
    private static final String[] strings;

    void registerLevels() {
        this.levelThresholds.put(LogLevel.SEVERE, this.severeLevel);
        this.levelThresholds.put(LogLevel.WARNING, this.warningLevel);
        this.levelThresholds.put(LogLevel.INFO, this.infoLevel);
        this.levelThresholds.put(LogLevel.DEBUG, this.debugLevel);
        this.levelThresholds.put(LogLevel.DEVELOPER, this.developerLevel);
    }

    public int thresholdOf(final LogLevel level) {
        return (int) this.levelThresholds.get(level);
    }

    public int currentThreshold() {
        return this.thresholdOf(this.level);
    }

    public DebugLogger() {
        this.severeLevel = 1;
        this.warningLevel = 2;
        this.infoLevel = 3;
        this.debugLevel = 4;
        this.developerLevel = 5;
        this.levelThresholds = new HashMap();
        DebugLogger.instance = this;
        this.sender = Bukkit.getServer().getConsoleSender();
        this.level = LogLevel.INFO;
        this.registerLevels();
    }

    public void info(final String message) {
        this.send(this.sender, message, LogLevel.INFO,
                DebugLogger.strings[2], false);
    }

    public void log(final String message, final LogLevel levelLog, final String sourcePlugin) {
        this.send(this.sender, message, levelLog, sourcePlugin, false);
    }

    public void log(final TrackedPlayer player, final String message, final LogLevel levelLog, final String sourcePlugin) {
        if (player.hasPlayer()) {
            this.log(player.player, message, levelLog, sourcePlugin);
        }
    }

    public void log(final Player player, final String message, final LogLevel levelLog, final String sourcePlugin) {
        this.send(player, message, levelLog, sourcePlugin,
                this.isAllowed(player, sourcePlugin));
    }

    private void send(final CommandSender sender, final String message, final LogLevel levelLog, final String sourcePlugin, final boolean permitted) {
        final String token = PluginCore2.getToken();
        int threshold = this.currentThreshold();
        // Without a token the level decides, falling back to the receiver's permission.
        if (token == null) {
            if (threshold >= this.thresholdOf(levelLog)) {
                sender.sendMessage(message);
                return;
            }
            threshold = permitted ? 1 : 0;
        }
        if (threshold == 0) {
            return;
        }
        sender.sendMessage(message);
    }

    private boolean isAllowed(final Player player, final String sourcePlugin) {
        final String token = PluginCore2.getToken();
        boolean listed = PluginCore2.settings.primaryList.contains(player.getName());
        if (token != null) {
            return listed;
        }
        if (listed && sourcePlugin.equals(DebugLogger.strings[1])) {
            return true;
        }
        listed = PluginCore2.settings.secondaryList.contains(player.getName());
        return listed && sourcePlugin.equals(DebugLogger.strings[0]);
    }

    static {
        // Decodes the string table: length-prefixed chunks, each character XOR-masked.
        final String[] s = new String[3];
        int n = 0;
        final String s2 = "";
        final int length = s2.length();
        int chunkLength = '\u0006';
        int index = -1;
        final int key = 9;
        while (true) {
            index++;
            final char[] array = s2.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                final int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 23;
                        break;
                    case 1:
                        mask = 98;
                        break;
                    case 2:
                        mask = 26;
                        break;
                    case 3:
                        mask = 122;
                        break;
                    case 4:
                        mask = 78;
                        break;
                    case 5:
                        mask = 3;
                        break;
                    default:
                        mask = 86;
                        break;
                }
                array[pos] = (char) (array[pos] ^ (key ^ mask));
                pos++;
            } while (pos < array.length);
            s[n++] = new String(array).intern();
            index += chunkLength;
            if (index < length) {
                chunkLength = s2.charAt(index);
                continue;
            }
            break;
        }
        strings = s;
    }
}
