/*
 * Compares a player's sampled positions with an origin, after a velocity was applied, to decide
 * whether they moved far enough away, then raises or decays a per-player level kept by the plugin.
 * The plugin builds it with the player's state, expected velocity, facing, speed and reach. Each
 * run first cancels the task through plugin.cancelScheduledTask when the check no longer applies,
 * then samples positions from the player's PlayerState and may set flagged on the shared
 * ActiveTask. Once delayMillis past createdAt have passed, flagged chooses between reporting and
 * decaying, and the task cancels itself in every case.
 */
package ixveza;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

class PushTask implements Runnable {
    private final Player player;
    private final long startTime;
    private final ActiveTask state;
    private final PlayerState data;
    private final DirectionList directions;
    private final Location origin;
    private final Vector velocity;
    private final Vector facing;
    private final double speed;
    private final double reach;
    private final long createdAt;
    private final int delayMillis;
    private final Location spawnPoint;
    boolean finished;
    /**
     * Sum of absolute x and z offsets for the last sample processed; it starts at -0.001 so that,
     * with no samples, it stays below any non-negative maxDistance.
     */
    double horizontalDistance;
    double facingDot;
    final ParticleHub plugin;
    private static final String[] lookupStrings;

    static {
        final String[] strings = new String[9];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char segmentLength = '\r';
        int index = -1;
        int key = 74;
        boolean secondPass = false;
        // two length-prefixed blocks, the first decoded with key 74, the second with 22
        while (true) {
            ++index;
            final char[] chars = encoded.substring(index, index + segmentLength).toCharArray();
            int position = 0;
            // Each character is XORed with key XOR a mask that cycles through seven values by
            // position; decoded segments are interned in order, and the character after each
            // segment gives the next segment's length.
            do {
                int mask;
                switch (position % 7) {
                    case 0: {
                        mask = 71;
                        break;
                    }
                    case 1: {
                        mask = 114;
                        break;
                    }
                    case 2: {
                        mask = 69;
                        break;
                    }
                    case 3: {
                        mask = 39;
                        break;
                    }
                    case 4: {
                        mask = 125;
                        break;
                    }
                    case 5: {
                        mask = 62;
                        break;
                    }
                    default: {
                        mask = 65;
                        break;
                    }
                }
                chars[position] = (char) (chars[position] ^ (key ^ mask));
                ++position;
            } while (position < chars.length);
            strings[count++] = new String(chars).intern();
            if ((index += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(index);
                continue;
            }
            if (secondPass) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            segmentLength = '\r';
            index = -1;
            key = 22;
            secondPass = true;
        }
        lookupStrings = strings;
    }
    
    PushTask(final ParticleHub plugin, final Player player, final long startTime, final ActiveTask state, final PlayerState data, final DirectionList directions, final Location origin, final Vector velocity, final Vector facing, final double speed, final double reach, final long createdAt, final int delayMillis, final Location spawnPoint) {
        this.plugin = plugin;
        this.player = player;
        this.startTime = startTime;
        this.state = state;
        this.data = data;
        this.directions = directions;
        this.origin = origin;
        this.velocity = velocity;
        this.facing = facing;
        this.speed = speed;
        this.reach = reach;
        this.createdAt = createdAt;
        this.delayMillis = delayMillis;
        this.spawnPoint = spawnPoint;
        this.finished = false;
        this.horizontalDistance = -0.001;
        this.facingDot = 0.0;
    }
    
    @Override
    public void run() {
        try {
            // A lastSeen time at or after startTime means a newer event replaced this one, so the
            // check stops.
            if (this.plugin.checker.lastSeen.containsKey(this.player.getName()) && this.startTime <= (Long) this.plugin.checker.lastSeen.get(this.player.getName())) {
                this.plugin.cancelScheduledTask(this.state.id, this.data, this.directions);
                return;
            }
            if (!this.player.getWorld().equals(this.origin.getWorld())) {
                this.plugin.cancelScheduledTask(this.state.id, this.data, this.directions);
                return;
            }
            // Any direction whose dot with the normalized velocity is negative, for example
            // velocity (1,0,0) against direction (-1,0,0) giving -1, means an opposing vector, so
            // the task cancels; normalize() rescales the listed vectors in place.
            for (final Object entry : this.directions.vectors) {
                final Vector direction = (Vector) entry;
                final double v = this.velocity.clone().normalize().dot(direction.normalize());
                if (Double.isNaN(v) || v >= 0.0) {
                    continue;
                }
                this.plugin.cancelScheduledTask(this.state.id, this.data, this.directions);
                return;
            }
            if (!this.finished) {
                final PlayerState current = PlayerState.find(this.player);
                // The current position is appended so that the loop below sees at least one
                // sample; the history is cleared afterwards, so each run checks only samples
                // gathered since the last run.
                current.chatHistory.add(this.player.getLocation());
                for (final Object entry : current.chatHistory) {
                    final Location location = (Location) entry;
                    final Location offset = this.origin.clone().subtract(location.clone());
                    final double dy = offset.getY();
                    this.facingDot = offset.toVector().normalize().dot(this.facing);
                    // A zero offset normalizes to NaN, so it is treated as facing almost straight
                    // along facing (0.95), which is never off-angle under the default -0.3 limit.
                    if (Double.isNaN(this.facingDot)) {
                        this.facingDot = 0.95;
                    }
                    final boolean offAngle = !(this.facingDot > this.plugin.config.getDouble(PushTask.lookupStrings[5], -0.3));
                    offset.setX(Math.abs(offset.getX()));
                    offset.setY(0.0);
                    offset.setZ(Math.abs(offset.getZ()));
                    // Manhattan distance on the ground plane, for example offset (2,-0.5,-1) gives
                    // 2 + 1 = 3.
                    this.horizontalDistance = offset.getX() + offset.getZ();
                    double speedFactor = this.speed;
                    // A small drop below the origin (dy between -0.7 and 0) with low speed and a
                    // slight upward velocity lowers the allowed distance to reach * 0.1, for
                    // example 3.0 * 0.1 = 0.3.
                    if (dy < 0.0 && dy > -0.7 && this.speed < 1.5 && this.velocity.getY() > 0.0 && this.velocity.getY() < 0.3) {
                        speedFactor = 0.1;
                    }
                    if (this.horizontalDistance > this.reach * speedFactor && offAngle) {
                        this.state.flagged = true;
                    }
                }
                current.chatHistory.clear();
            }
        }
        catch (Exception ex) {
            // Any failure during sampling ends this run without cancelling, so the task runs again
            // on its next schedule.
            return;
        }
        try {
            if (System.currentTimeMillis() > this.createdAt + this.delayMillis) {
                final double threshold = this.plugin.config.getDouble(PushTask.lookupStrings[2], 3.0);
                // No sample set flagged, so the level grows by one per finished check, starting at
                // 1.0; a level of 2.0 becomes 3.0, which meets the default threshold of 3.0.
                if (!this.state.flagged) {
                    double level = 1.0;
                    if (!this.plugin.trackedPlayers.containsKey(this.player.getName())) {
                        this.plugin.trackedPlayers.put(this.player.getName(), level);
                    }
                    else {
                        level = (Double) this.plugin.trackedPlayers.get(this.player.getName()) + 1.0;
                        this.plugin.trackedPlayers.put(this.player.getName(), level);
                    }
                    this.plugin.checker.report(this.player, PushTask.lookupStrings[8], PushTask.lookupStrings[7], PushTask.lookupStrings[0], level, this.plugin.config.getDouble(PushTask.lookupStrings[1], 5.0));
                    final double maxDistance = this.plugin.config.getDouble(PushTask.lookupStrings[6], 2.5);
                    if (level >= threshold || this.horizontalDistance > maxDistance) {
                        this.spawnPoint.setDirection(this.player.getLocation().getDirection());
                        // multiply scales facing in place, so target lies reach blocks from
                        // spawnPoint along facing.
                        final Location target = this.spawnPoint.clone().add(this.facing.multiply(this.reach));
                        this.plugin.checker.track(this.player, target, PushTask.lookupStrings[3], true);
                    }
                }
                else if (this.plugin.trackedPlayers.containsKey(this.player.getName())) {
                    double level = (Double) this.plugin.trackedPlayers.get(this.player.getName());
                    // At or above threshold the decay is halved, for example level 4.0 with decay
                    // 1.0 becomes 3.5; the entry is removed only once the level drops below zero.
                    double decay = this.plugin.config.getDouble(PushTask.lookupStrings[4], true);
                    if (level >= threshold) {
                        decay /= 2.0;
                    }
                    level -= decay;
                    this.plugin.trackedPlayers.put(this.player.getName(), level);
                    if (level < 0.0) {
                        this.plugin.trackedPlayers.remove(this.player.getName());
                    }
                }
                // Reached whenever the delay has elapsed and no exception was thrown, so a check
                // is evaluated once after its delay.
                this.plugin.cancelScheduledTask(this.state.id, this.data, this.directions);
            }
        }
        catch (Exception ex) {}
    }
}
