package ixveza;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class GlideCheckTask extends BukkitRunnable {
    double startNanos = System.nanoTime();
    final ElytraCheck plugin;
    private final Player player;
    private final PlayerState state;
    private static final String[] STRINGS;

    GlideCheckTask(ElytraCheck plugin, Player player, PlayerState state) {
        this.plugin = plugin;
        this.player = player;
        this.state = state;
    }

    @Override
    public void run() {
        // The full check runs once the interval has passed or the player is no longer gliding
        if (startNanos + plugin.checkInterval * 2L <= System.nanoTime() || !PluginCore2.isGliding(player)) {
            startNanos = System.nanoTime();

            Location location = player.getLocation();
            double speed = PluginCore2.distance(location, state.lastLocation);
            double glideSpeed = plugin.moveChecker.heightDifference(location, state.lastLocation);

            if (glideSpeed < 0) glideSpeed = 0;
            if (glideSpeed > 40) {
                speed -= (glideSpeed - 40.0D);
            }

            state.allowance += 0.0D - speed / 10.0D - 8D;

            double diff = state.lastLocation.getY() - location.getY();
            if (diff < 0) {
                if (state.pendingBoosts > 0) {
                    speed -= glideSpeed;
                    diff /= 20D;
                } else if (state.boostTicks > 0) {
                    speed -= glideSpeed;
                    diff /= 20D;
                    state.boostTicks--;
                    if (state.boostTicks < 0) {
                        state.boostTicks = 0;
                    }
                } else {
                    diff /= 5D;
                }
            }
            double cap = (diff > 13 ? 13 : diff) * 3.2;
            if (state.pendingBoosts > 0) {
                double boostFactor = 60;
                if (plugin.moveChecker.isBoostBlock(player.getLocation().getBlock())) {
                    boostFactor = 65;
                }
                cap += state.pendingBoosts * boostFactor;
                state.pendingBoosts = 0;
                state.boostTicks++;
            }
            state.allowance += cap;

            //Take a look and see if the player is out of thresholds.
            if (state.allowance < 0) {
                state.allowance = 0;
            }
            if (state.allowance > 70) {
                state.allowance = 70;
            }

            if (speed >= state.allowance + plugin.config.getDouble(STRINGS[7], 11D) * 2) {
                state.violations++;

                if (state.violations >= plugin.config.getDouble(STRINGS[6], 2.0)
                        || speed >= state.allowance + plugin.config.getDouble(STRINGS[1], 24.0) * 2.0) {
                    plugin.moveChecker.flag(player, state.lastLocation, STRINGS[5], true);

                    state.lastLocation = player.getLocation();
                    player.setGliding(false);
                }

                plugin.moveChecker.reportViolation(player, STRINGS[3], STRINGS[10], STRINGS[8], state.violations,
                        plugin.config.getDouble(STRINGS[4], 8.0));

                if (plugin.debugSettings.debugPlayers.contains(player.getName())) {
                    player.sendMessage(STRINGS[0]);
                }
            } else {
                state.violations--;
                if (state.violations < 0) {
                    state.violations = 0;
                }
            }

            if (plugin.debugSettings.debugPlayers.contains(player.getName())) {
                player.sendMessage(STRINGS[2] + speed + STRINGS[9] + state.allowance);
            }

            state.lastLocation = location;
        }

        if (PluginCore2.isGliding(player)) {
            return;
        }
        plugin.moveChecker.endGlide(player, player.getLocation());
        state.gliding = false;
        cancel();
    }

    static {
        String[] decoded = new String[11];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u000e';
        int offset = -1;
        int key = 29;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 88;
                        break;
                    case 2:
                        mask = 121;
                        break;
                    case 3:
                        mask = 58;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 114;
                        break;
                    default:
                        mask = 77;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Second block of encoded strings uses another chunk length and key
            data = "";
            dataLength = "".length();
            chunkLength = '\u0007';
            offset = -1;
            key = 49;
            secondPart = true;
        }
        STRINGS = decoded;
    }
}
