/*
 * Runs as a repeating task over every player in the manager's player list, winding down per-player
 * counters and timers and sending notices when tallies pass limits read from config. For each
 * player it looks up a PlayerState, lowers jump height, cooldown and decay values, resets the
 * damage and health-drop counts, and turns the interact count into a warning tally kept in
 * playerCounts. tickCount is one counter for the whole object and rises once per player, so the
 * health branch fires on every third increment across all players, not every third run.
 */
package ixveza;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;

class EffectTicker implements Runnable {
    /**
     * Potion effect type names, compared case-insensitively with each player's active effects.
     */
    private final ArrayList effectNames;
    final PluginCore2 manager;
    int tickCount;
    /**
     * Warning tally per player name: raised by one when the interact count is over the limit,
     * otherwise lowered by one but never below zero.
     */
    HashMap playerCounts;
    private static final String[] strings;

    static {
        // Decodes the packed string table: the first part with key 28, the second with key 47
        String[] decoded = new String[20];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\n';
        int position = -1;
        int key = 28;
        boolean secondPart = false;

        // Each part is read as a run of chars whose length sits in the char just before it; the
        // first part's length is given up front, so position starts at -1.
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 8;
                        break;
                    case 2:
                        mask = 87;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 73;
                        break;
                    case 5:
                        mask = 57;
                        break;
                    default:
                        mask = 75;
                        break;
                }
                // Each char is XORed with the current key combined with a mask that cycles through
                // seven values by index.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            position += partLength;
            // When one part is used up, the loop switches once to the second table with its own
            // length and key, then stops.
            if (position < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }

            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            partLength = '\u0013';
            position = -1;
            key = 47;
        }

        strings = decoded;
    }

    EffectTicker(PluginCore2 manager, ArrayList effects) {
        this.manager = manager;
        this.effectNames = effects;
        this.tickCount = 0;
        this.playerCounts = new HashMap();
    }

    @Override
    public void run() {
        Iterator players = this.manager.players.iterator();

        while (players.hasNext()) {
            Player player = (Player) players.next();
            PlayerState state = PlayerState.find(player);

            if (PluginCore2.config.isEnabled(strings[12])) {
                // Jump height drops by the configured step and is clamped on the following run:
                // with 0.1 left and a step of 0.25 it becomes -0.15, then 0.
                if (state.jumpHeight > 0.0D) {
                    state.jumpHeight -= PluginCore2.config.getDouble(strings[5]);
                } else {
                    state.jumpHeight = 0.0D;
                }
            }

            if (this.manager.cooldowns.containsKey(player.getName())) {
                double remaining = (Double) this.manager.cooldowns.get(player.getName()) - PluginCore2.config.getDouble(strings[6]);
                this.manager.cooldowns.put(player.getName(), remaining);
                // Removal needs a strictly negative value, so a cooldown that reaches exactly zero
                // stays one more run.
                if (remaining < 0.0D) {
                    this.manager.cooldowns.remove(player.getName());
                }
            }

            // The message starts as the default, fire overrides it, and any listed potion effect
            // overrides both.
            if (state.damageCount > PluginCore2.config.getDoubleOr(strings[14], 10.0D)) {
                String message = strings[15];
                if (player.getFireTicks() > 0) {
                    message = strings[9];
                }

                for (PotionEffect effect : player.getActivePotionEffects()) {
                    for (Object effectName : this.effectNames) {
                        if (effect.getType().getName().equalsIgnoreCase((String) effectName)) {
                            message = strings[0];
                        }
                    }
                }

                PluginCore2.utils.sendMessage(player, strings[16], message);
            }

            // Reset every run, so the limit above compares only the damage counted since the
            // previous run.
            state.damageCount = 0;

            // Riding is cleared once flightStart plus the timeout lies before the current
            // nanoTime.
            if (state.flightStart + PluginCore2.utils.flightTimeout < System.nanoTime()) {
                state.isRiding = false;
            }

            if (PluginCore2.config.getBoolean(strings[8])) {
                ++this.tickCount;
                if (this.tickCount > 2) {
                    this.tickCount = 0;
                    // Without health drops, with any potion effect, and while riding, the delta
                    // grows by 1; from 0, five such passes give 5.0, which exceeds the default
                    // limit of 4. Otherwise it decays by the configured amount, default 0.25.
                    if (state.healthDrops < 1 && player.getActivePotionEffects().size() > 0 && state.isRiding) {
                        state.healthDelta += 1.0D;
                        if (state.healthDelta > PluginCore2.config.readDoubleOr(strings[1], 4.0D, true)) {
                            PluginCore2.utils.notifyPlayer(player, strings[19], strings[7], strings[13], 1.0D, 1.0D);
                        }
                    } else if (state.healthDelta > 0.0D) {
                        state.healthDelta -= PluginCore2.config.readDoubleOr(strings[10], 0.25D, true);
                    }

                    state.healthDrops = 0;
                }
            }

            if (this.manager.decayTimers.containsKey(player.getName())) {
                // Decay timers fall by a fixed 0.2 and, unlike cooldowns, are removed at zero too.
                double remaining = (Double) this.manager.decayTimers.get(player.getName()) - 0.2D;
                this.manager.decayTimers.put(player.getName(), remaining);
                if (remaining <= 0.0D) {
                    this.manager.decayTimers.remove(player.getName());
                }
            }

            if (ElytraCheck.instance != null && ElytraCheck.instance.launchPoints.containsKey(player)) {
                Location location = (Location) ElytraCheck.instance.launchPoints.get(player);
                // When the block check fails, the stored launch point is lowered by 1.5 times
                // heightScale and stored again.
                if (!PluginCore2.utils.checkBlock(player.getLocation().getBlock())) {
                    location.setY(location.getY() - 1.5D * PluginCore2.heightScale);
                    ElytraCheck.instance.launchPoints.put(player, location);
                }
            }

            this.manager.markedNames.remove(player.getName());
            this.manager.updatePlayer(player);

            if (!PluginCore2.config.getBoolean(strings[17])) {
                continue;
            }

            if (!this.manager.interactCounts.containsKey(player.getName())) {
                continue;
            }

            int count = (Integer) this.manager.interactCounts.get(player.getName());
            // Creates the tally at 0 so the unboxing reads below always find an entry.
            if (!this.playerCounts.containsKey(player.getName())) {
                this.playerCounts.put(player.getName(), 0);
            }

            // With a limit of 5 and a count of 7, a tally of 0 becomes 1 and is passed to
            // notifyPlayer with the configured strength.
            if (count > PluginCore2.config.readDouble(strings[11], true)) {
                int warnings = (Integer) this.playerCounts.get(player.getName());
                ++warnings;
                this.playerCounts.put(player.getName(), warnings);
                double strength = PluginCore2.config.readDouble(strings[18], true);
                PluginCore2.utils.notifyPlayer(player, strings[2], strings[3], strings[4], warnings, strength);
            } else {
                int warnings = (Integer) this.playerCounts.get(player.getName());
                if (warnings > 0) {
                    --warnings;
                }
                this.playerCounts.put(player.getName(), warnings);
            }

            // The count is copied into the state and dropped from the map, so the next run sees
            // only interactions recorded after this one.
            state.interactCount = count;
            this.manager.interactCounts.remove(player.getName());
        }
    }
}
