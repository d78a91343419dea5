/*
 * Runs one fall-height check for a single move event. When enabled, it first collects skip
 * reasons: a task-distance test, flying, a recent teleport, a jump cooldown, ground contact, being
 * inside a solid block, Y below zero, water, exemption, or standing on the block recorded last
 * time. Any skip reason only resets the stored baseline height (data.breakSpeed). Otherwise it
 * compares the drop from that baseline with the fall distance plus 0.1. A larger drop teleports
 * the player to ground or cancels the event, with optional damage. It then raises a per-name count
 * in outer.jump.jumpCounts and flags from the second violation on.
 */
package ixveza;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;

class MoveCheckTask implements Runnable {
    private final Player player;
    private final PlayerState data;
    private final PlayerMoveEvent event;
    final NoFallCheck outer;

    MoveCheckTask(NoFallCheck outer, Player player, PlayerState data, PlayerMoveEvent event) {
        this.outer = outer;
        this.player = player;
        this.data = data;
        this.event = event;
    }

    @Override
    public void run() {
        boolean enabled = Flags.isEnabled();
        boolean suspicious = false;

        boolean configuredEnabled = outer.settings.getBoolean(strings[5], true);
        if (enabled) {
            // Only players with a registered ActiveTask are tested; the move is skipped when their
            // distance to task.limit is smaller than task.remaining().
            if (configuredEnabled && PluginCore2.plugin.playerData.containsKey(player.getName())) {
                ActiveTask task = (ActiveTask) PluginCore2.plugin.playerData.get(player.getName());
                double offset = PluginCore2.plugin.distanceTo(player.getLocation(), task.limit) - task.remaining();
                if (offset < 0.0D) {
                    suspicious = true;
                }
            }

            if (player.isFlying()) {
                // A flying player's last ground point becomes the block below their current
                // position.
                outer.jump.lastGround.put(player, player.getLocation().add(0.0D, -1.0D, 0.0D));
                suspicious = true;
            }

            // The deadline is compared with System.nanoTime, so lastTeleport and teleportDelay are
            // in nanoseconds; moves within twice the delay after a teleport are skipped.
            long deadline = data.lastTeleport + outer.teleportDelay * 2L;
            if (deadline > System.nanoTime()) {
                suspicious = true;
            }

            // The cooldown is stored per player name; the move is skipped until
            // outer.jump.currentTime() passes the stored value.
            if (outer.jump.cooldowns.containsKey(player.getName())
                    && outer.jump.currentTime() <= (Long) outer.jump.cooldowns.get(player.getName())) {
                suspicious = true;
            }

            if (outer.jump.isOnGround(player)) {
                suspicious = true;
            }

            if (player.getLocation().getBlock().getType().isSolid()) {
                suspicious = true;
            }

            if (player.getLocation().getY() < 0.0D) {
                suspicious = true;
            }

            if (outer.jump.isInWater(player)) {
                suspicious = true;
            }

            if (PluginCore2.isExempt(player)) {
                suspicious = true;
            }
        }

        boolean onLastBreak = false;
        if (enabled) {
            // lastBreak is null until the first move that passes every check, so it is tested
            // before equals.
            onLastBreak = data.lastBreak != null && data.lastBreak.equals(player.getLocation().add(0.0D, -1.0D, 0.0D));
        } else {
            data.lastBreak.equals(player.getLocation().add(0.0D, -1.0D, 0.0D));
        }

        if (onLastBreak) {
            suspicious = true;
        }

        // A skipped move still re-baselines the height, so a later fall is measured only from the
        // last skipped position.
        if (suspicious) {
            data.breakSpeed = player.getLocation().getY();
            return;
        }

        // Example: baseline 70, current Y 64, fall distance 3 gives deltaY 6 against limit 3.1, a
        // violation; with fall distance 5.95 the limit is 6.05 and nothing happens.
        double deltaY = data.breakSpeed - player.getLocation().getY();
        double limit = player.getFallDistance() + 0.1D;
        if (enabled) {
            if (deltaY > limit && !outer.jump.isProtected(player)) {
                if (outer.settings.isEnabledKey(strings[4])) {
                    // Damage is the height from the baseline to the ground spot one block up;
                    // baseline 70 and spot Y 61 give 9.
                    Location location = outer.jump.getGroundLocation(player.getLocation()).add(0.0D, 1.0D, 0.0D);
                    double fallen = Math.abs(data.breakSpeed - location.getY());
                    outer.jump.teleport(player, location, strings[8], true);
                    if (outer.settings.isEnabledKey(strings[2]) && !outer.jump.isProtected(player)) {
                        player.damage(fallen);
                    }
                } else {
                    // Without teleporting, the move is cancelled and at most one point of damage
                    // is dealt.
                    event.setCancelled(true);
                    if (outer.settings.isEnabledKey(strings[0]) && !outer.jump.isProtected(player)) {
                        player.damage(1.0D);
                    }
                }

                // Counts are doubles keyed by name; the first violation stores 1 without flagging,
                // and each later one adds 1 and passes the new count to flagPlayer.
                if (outer.jump.jumpCounts.containsKey(player.getName())) {
                    double now = (Double) outer.jump.jumpCounts.get(player.getName()) + 1.0D;
                    outer.jump.jumpCounts.put(player.getName(), now);
                    outer.jump.flagPlayer(player, strings[6], strings[1], strings[3], now, outer.settings.getDouble(strings[7], true));
                    return;
                }

                outer.jump.jumpCounts.put(player.getName(), 1.0D);
                return;
            }
        } else if (deltaY == limit) {
            configuredEnabled = outer.settings.isEnabledKey(strings[4]);
            if (configuredEnabled) {
                double now = (Double) outer.jump.jumpCounts.get(player.getName()) + 1.0D;
                outer.jump.jumpCounts.put(player.getName(), now);
            }

            outer.jump.jumpCounts.put(player.getName(), 1.0D);
        }

        // Reached only when no skip and no violation occurred; the block below becomes the
        // position that causes a skip on the next run if the player is still standing on it.
        data.lastBreak = player.getLocation().add(0.0D, -1.0D, 0.0D);
    }

    /**
     * Nine entries filled once in the static block; run uses them as settings keys, the teleport
     * reason and flagPlayer arguments.
     */
    private static final String[] strings;

    static {
        // Fills the table in two passes, each XORing every chunk's characters with a seven-step
        // mask combined with that pass's key, until both inputs are consumed.
        String[] decoded = new String[9];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0013';
        int position = -1;
        int key = 26;
        boolean secondPart = false;

        // every chunk but the first of each part is preceded by its length
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 85;
                        break;
                    case 1:
                        mask = 114;
                        break;
                    case 2:
                        mask = 91;
                        break;
                    case 3:
                        mask = 24;
                        break;
                    case 4:
                        mask = 79;
                        break;
                    case 5:
                        mask = 120;
                        break;
                    default:
                        mask = 108;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }

            if (secondPart) {
                break;
            }

            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0010';
            position = -1;
            key = 54;
            secondPart = true;
        }

        strings = decoded;
    }
}
