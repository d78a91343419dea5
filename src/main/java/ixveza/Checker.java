/*
 * Builds the base type for per-player checks and a static registry that maps each ModType to one
 * shared check instance. registerModules fills that registry from the server version string and
 * config switches. It then either turns on an extra check when one of two other plugins is
 * running, or clears a local file and schedules a DelayedPluginLoader task. Each instance reads
 * its settings under its own configPath prefix and keeps its own list of player UUIDs. A static
 * initializer builds the string table before modules, active or latestVersion are set, so every
 * static method sees them ready.
 */
package ixveza;

import com.comphenix.protocol.ProtocolManager;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public class Checker {

    Listener listener;



    /**
     * Holds one instance per type, and a later put for the same type replaces the earlier one;
     * getModule returns null for a type that was never registered.
     */
    public static HashMap<ModType, Checker> modules;

    public static Checker getModule(ModType type) {
        return modules.get(type);
    }

    public static Checker getModule(String type) {
        // Throws IllegalArgumentException when the text names no ModType constant.
        return getModule(ModType.valueOf(type));
    }

    public String name;

    public String configPath;
    public ConfigStore settings;
    public PluginCore2 config;
    public Checker2 logger;
    public DebugLogger messenger;
    public String messagePrefix;

    public ModType type;

    public boolean enabled;

    public ProtocolManager protocolManager;

    public Long delay = 1000000000L;

    private ArrayList players;

    public Checker(ModType type, String name, String configPath, String messagePrefix) {
        this(type, name, configPath, messagePrefix, false);
    }

    /**
     * A private instance sets only enabled and the player list and skips init(), so it never gets
     * a name, config prefix, loggers or protocol manager.
     */
    public Checker(ModType type, String name, String configPath, String messagePrefix, boolean isPrivate) {
        enabled = false;
        players = new ArrayList();

        if (isPrivate) return;
        this.name = name;
        this.configPath = configPath;
        settings = PluginCore2.settings;
        this.config = PluginCore2.instance;
        this.logger = PluginCore2.logger;
        this.messenger = DebugLogger.instance;
        this.messagePrefix = messagePrefix;
        this.type = type;
        protocolManager = config.protocolManager;
        // init() runs last so an override in a subclass can already use every field set above.
        init();
    }

    public void init() {
    }

    public void onInteract(Player player, Location loc, boolean block) {
    }

    public void registerListener(Listener listener) {
        registerListener(listener, false);
    }

    /**
     * When the module's config switch is off and override is false, the listener is not registered
     * and the module is disabled, with onDisable run only if it was enabled. With override set,
     * the listener is registered regardless of the switch.
     */
    public void registerListener(Listener listener, boolean override) {
        if (!isConfigEnabled()) {
            if (!override) {
                if (enabled) onDisable();
                enabled = false;
                return;
            }
        }
        Bukkit.getServer().getPluginManager().registerEvents(listener, PluginCore2.plugin);
        enabled = true;
    }

    /**
     * Only runs onDisable and clears the flag; it does not touch the registered Bukkit listener.
     */
    public void unregister() {
        if (enabled) onDisable();
        enabled = false;
    }

    public boolean isConfigEnabled() {
        // A missing key counts as enabled, because the default is true.
        return PluginCore2.settings.getBoolean(configPath + strings[19], true);
    }

    public boolean getBoolean(String path, boolean def) {
        // Keys are built by plain concatenation, so configPath must already end with any separator
        // the settings file needs.
        return PluginCore2.settings.getBoolean(configPath + "" + path, def);
    }

    public int getInt(String path, int def) {
        return PluginCore2.settings.getInt(configPath + "" + path, def);
    }

    public double getDouble(String path, double def) {
        return PluginCore2.settings.getDouble(configPath + "" + path, def);
    }

    public long getLong(String path, long def) {
        return PluginCore2.settings.getLong(configPath + "" + path, def);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The first block adds three checks unless the version string holds one marker. The second
     * adds three more, plus an item check, only outside legacy mode and when neither of two other
     * markers is present. The remaining checks are added on every server. A BreakSpeedCheck that
     * throws IllegalAccessError is printed and left out, and the rest still register.
     */
    public static void registerModules() {
        if (!Bukkit.getVersion().contains(strings[55])) {
            try {
                BreakSpeedCheck breakSpeedCheck = new BreakSpeedCheck(strings[42], strings[12]);
                modules.put(ModType.BreakSpeed, breakSpeedCheck);
            } catch (IllegalAccessError e) {
                e.printStackTrace();
            }

            FlagProvider flagProvider = new FlagProvider(strings[22], strings[40]);
            modules.put(ModType.Map, flagProvider);

            DimensionTaskContext dimensionTaskContext = new DimensionTaskContext(strings[14], strings[71]);
            modules.put(ModType.TileESP, dimensionTaskContext);
        }

        if (Bukkit.getVersion().contains(strings[36]) || Bukkit.getVersion().contains(strings[2])) {
            // nothing
        } else if (!PluginCore2.legacyMode) {
            MessageStore messageStore = new MessageStore(strings[70], strings[53]);
            modules.put(ModType.UnlikelyInteract, messageStore);

            ElytraCheck elytraCheck = new ElytraCheck(strings[29], strings[16]);
            modules.put(ModType.Elytra, elytraCheck);

            PluginMain pluginMain = new PluginMain(strings[26], strings[16]);
            modules.put(ModType.Elytra2, pluginMain);

            // The item check also needs none of three further version markers to match and its own
            // setting to be on, which defaults to true.
            if (!(Bukkit.getVersion().contains(strings[50]) || Bukkit.getVersion().contains(strings[1]) || Bukkit.getVersion().contains(strings[31]) || PluginCore2.legacyMode) && PluginCore2.settings.getBoolean(strings[61], true)) {

                CreativeItemGuard creativeItemGuard = new CreativeItemGuard(strings[65], strings[46]);
                modules.put(ModType.IllegalItem, creativeItemGuard);
            }
        }

        BlockBreakLimiter blockBreakLimiter = new BlockBreakLimiter(strings[43], strings[13]);
        modules.put(ModType.Ghosthand, blockBreakLimiter);

        Refresher refresher = new Refresher(strings[23], strings[38]);
        modules.put(ModType.FastPlace, refresher);

        SnapshotTaskContext snapshotTaskContext = new SnapshotTaskContext(strings[48], strings[30]);
        modules.put(ModType.XRay, snapshotTaskContext);

        Flags flags = new Flags(strings[34], strings[44]);
        modules.put(ModType.Speed, flags);


        MovementPredictionCheck movementPredictionCheck = new MovementPredictionCheck(strings[32], strings[66]);
        modules.put(ModType.MovementPrediction, movementPredictionCheck);

        NoFallCheck noFallCheck = new NoFallCheck(strings[10], strings[37]);
        modules.put(ModType.NoFall, noFallCheck);

        FlightCheck flightCheck = new FlightCheck(strings[64], strings[7]);
        modules.put(ModType.Flight, flightCheck);

        AutoBowCheck autoBowCheck = new AutoBowCheck(strings[5], strings[3]);
        modules.put(ModType.AutoBow, autoBowCheck);

        JumpCheck jumpCheck = new JumpCheck(strings[27], strings[69]);
        modules.put(ModType.Jump, jumpCheck);

        ParticleHub particleHub = new ParticleHub(strings[24], strings[75]);
        modules.put(ModType.Knockback, particleHub);

        FlyCheck flyCheck = new FlyCheck(strings[51], strings[20]);
        modules.put(ModType.Spider, flyCheck);

        AccuracyCheck accuracyCheck = new AccuracyCheck(strings[59], strings[62]);
        modules.put(ModType.Accuracy, accuracyCheck);

        DirectionTracker directionTracker = new DirectionTracker(strings[28], strings[72]);
        modules.put(ModType.HeadMove, directionTracker);

        ImpossibleHitCheck impossibleHitCheck = new ImpossibleHitCheck(strings[8], strings[0]);
        modules.put(ModType.ImpossibleHit, impossibleHitCheck);

        ReachCheck reachCheck = new ReachCheck(strings[11], strings[47]);
        modules.put(ModType.Angle, reachCheck);

        PingSpoofCheck pingSpoofCheck = new PingSpoofCheck(strings[52], strings[17]);
        modules.put(ModType.PingSpoof, pingSpoofCheck);

        PingCalculatorCheck pingCalculatorCheck = new PingCalculatorCheck(strings[56], strings[21]);
        modules.put(ModType.PingCalculator, pingCalculatorCheck);

        // When this setting is true, registration stops here, so no other plugin is looked up and
        // no file is cleared or task scheduled.
        if (PluginCore2.settings.getBoolean(strings[39], false)) {
            return;
        }


        int tries = 0;
        boolean line = true;
        // Runs three passes: passes 0 and 2 look up the same plugin name, and pass 1 looks up a
        // second one. The first plugin found enabled ends the loop, and setActive gets true only
        // when it was found on pass 1.
        while (tries <= 2) {
            System.out.println(strings[67] + tries);
            String pluginName = strings[60];
            if (tries == 1) pluginName = strings[9];
            if (Bukkit.getPluginManager().getPlugin(pluginName) != null) {
                Plugin plugin = Bukkit.getPluginManager().getPlugin(pluginName);
                if (plugin.isEnabled()) {
                    setActive(tries == 1);
                    line = false;
                    break;
                }
            }
            tries += 1;
        }

        // A found plugin ends registration. The file removal and delayed task below run only when
        // no pass found an enabled plugin.
        if (!line) {
            return;
        }

        File file = new File(strings[73] + latestVersion);
        if (file.exists()) {
            file.delete();
            System.out.println(strings[54]);
        }

        // The task runs off the main server thread with no delay.
        Bukkit.getServer().getScheduler().scheduleAsyncDelayedTask(PluginCore2.plugin, new DelayedPluginLoader(),   0L);



    }


    /**
     * active is set before the settings check, so it reflects the plugin lookup even when the
     * KillauraML module is then skipped.
     */
    public static void setActive(boolean value) {
        active = value;
        if (PluginCore2.settings.getBoolean(strings[74], false)) return;

        KillauraMLPlugin killauraMLPlugin = new KillauraMLPlugin(strings[35], strings[6]);
        modules.put(ModType.KillauraML, killauraMLPlugin);
        System.out.println(strings[41]);
    }

    public static boolean active;

    static String latestVersion;


    /**
     * Streams the file at the built URL byte by byte into a local file named with latestVersion.
     * It logs progress in steps of ten percent, and any failure ends in one info message instead
     * of an exception.
     */
    public static void downloadUpdate() {
        try {
            URL url = new URL(strings[33] + latestVersion);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // The expected length below comes from this connection object, while the bytes are
            // read through a separate url.openStream() call.
            urlConnection.setRequestMethod(strings[18]);
            try (InputStream is = url.openStream()) {
                DebugLogger.instance.log(strings[58], LogLevel.INFO, strings[4]);
                DebugLogger.instance.log(strings[63], LogLevel.INFO, strings[4]);

                try (FileOutputStream os = new FileOutputStream(strings[45] + latestVersion)) {
                    int b = 0;
                    int i = 1;
                    int count = 0;
                    while ((b = is.read()) != -1) {
                        os.write(b);
                        // Progress is logged only when the server reports a positive length. For a
                        // length of 1000, the 10% line appears once count passes 100, the 20% line
                        // once it passes 200, and so on, with i moving one step per byte.
                        if (urlConnection.getContentLength() > 0 && count > (urlConnection.getContentLength() * (i * .1))) {
                            DebugLogger.instance.log(strings[25] + (i * 10) + strings[68], LogLevel.INFO, strings[4]);
                            i += 1;
                        }
                        count++;
                    }
                    // an empty or cut-off download is a failure
                    if (count == 0 || count < urlConnection.getContentLength()) {
                        // With an unknown length of -1, only a download of zero bytes counts as a
                        // failure here.
                        throw new EOFException();
                    }
                } catch (IOException e) {
                    // no partial update file is left behind
                    new File(strings[45] + latestVersion).delete();
                    // The rethrown error reaches the outer catch, so the success message is not
                    // logged.
                    throw e;
                }
            }
            DebugLogger.instance.log(strings[49], LogLevel.INFO, strings[4]);
        } catch (Exception e) {
            DebugLogger.instance.info(strings[57]);
        }
    }

    /**
     * Calls onDisable on every registered module whether or not it is enabled, and leaves each
     * enabled flag unchanged.
     */
    public static void stopAll() {
        for (Checker mod : modules.values()) {
            mod.onDisable();
        }
    }

    public void onDisable() {
    }

    public void onJoin(Player p) {
    }

    public void log(String message) {
        PluginCore2.logger.log(message);
    }

    public void sendMessage(Player p, String message) {
        p.sendMessage(message);
    }

    public void sendMessage(Player p, String message, LogLevel logLevel) {
        messenger.log(p, message, logLevel, messagePrefix);
    }

    public void message(String msg, LogLevel logLevel) {
        messenger.log(msg, logLevel, messagePrefix);
    }


    /**
     * Has an empty body and is not called by any method here.
     */
    private void handleUuid(UUID uuid) {

    }

    public void addPlayer(UUID playerUUID) {
        // The list allows duplicates, and removePlayer drops only one occurrence, so a UUID added
        // twice stays listed after one removal.
        players.add(playerUUID);
    }

    public void removePlayer(UUID playerUUID) {
        players.remove(playerUUID);
    }

    /**
     * Returns false for a null tracked player or one with no attached Player; otherwise it is true
     * only if that player's UUID was added through addPlayer.
     */
    public boolean isExempt(TrackedPlayer player) {
        if (player != null && player.hasPlayer()) {
            return containsPlayer(player.player.getUniqueId());
        } else return false;
    }

    public boolean isTracked(Player player) {
        // Offline or null players always count as untracked, even if their UUID is in the list.
        if (player != null && player.isOnline()) {
            return containsPlayer(player.getUniqueId());
        } else return false;
    }

    private boolean containsPlayer(UUID playerID) {
        return players.contains(playerID);
    }

    /**
     * Returns true only when bedrock support is on and the detector reports the player as a
     * Bedrock client.
     */
    public boolean isEnabledFor(Player p) {
        if (config.bedrockSupport) {
            return BedrockDetector.getInstance().isBedrockPlayer(p);
        } else {
            return false;
        }
    }



    /**
     * Starts as true and is set to true again by the static initializer, so isEnabledGlobally
     * reports false until setDisabled(false) is called.
     */
    private static boolean disabled = true;
    public static void setDisabled(boolean value) {
        disabled = value;
    }
    public static boolean isDisabled() {
        return disabled;
    }
    public static boolean isEnabledGlobally() {
        return !isDisabled();
    }

    private static final String[] strings;
    static {
        // decodes the string table: two blocks of length-prefixed chunks, each XOR-ed with a 7-entry key
        String[] decoded = new String[76];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        setDisabled(true);
        char chunkLength = 22;
        // The position starts one below the chunk start because each pass increments it first,
        // which also steps past the length character read at the end of the previous chunk.
        int position = -1;
        boolean secondPart = false;
        while (true) {
            position++;
            // For a first chunk of 22 characters, indexes 0 to 21 are read; position then becomes
            // 22, the character there gives the next length L, and the next pass reads from 23 up
            // to but not including 23 + L.
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 76;
                        break;
                    case 1:
                        key = 22;
                        break;
                    case 2:
                        key = 21;
                        break;
                    case 3:
                        key = 99;
                        break;
                    case 4:
                        key = 12;
                        break;
                    case 5:
                        key = 19;
                        break;
                    default:
                        key = 111;
                        break;
                }
                // Each character is XORed with a value picked from seven fixed entries by its
                // index within the chunk, so the pattern restarts at index 7, 14, and so on.
                chars[index] = (char) (chars[index] ^ (76 ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // After the second block is used up the loop ends. After the first, the data, its
            // length, the first chunk length and the position are reset for the second block.
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '%';
            position = -1;
            secondPart = true;
        }
        // strings is assigned before modules, active and latestVersion, which all depend on the
        // finished table or come after it.
        strings = decoded;
        modules = new HashMap<ModType, Checker>();
        active = false;
        Checker.latestVersion = strings[15];
    }
}
