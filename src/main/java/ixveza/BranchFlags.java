/*
 * Collects player movement for a speed check. Move events, client position packets, interactions
 * and sprint toggles feed per-player PlayerState. checkMovement then adds each move's distance
 * into every TrackedEntity2 in that state's eventQueue, with separate totals for air, sprint, jump
 * and forward-sprint movement. onPlayerMove builds one entry and passes it twice to scheduleCheck,
 * which queues a delayed async ScheduleSyncTask whose wait depends on a configured mode. A static
 * enabled flag, set true when the class loads, gates interaction and packet recording, and
 * configuration keys come from lookupStrings, filled once in the static block.
 */
package ixveza;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.util.Vector;

public class BranchFlags extends Checker implements Listener {

    /**
     * Holds the most recently constructed checker; each new construction replaces it.
     */
    public static BranchFlags instance;

    public BranchFlags(String playerName, String permissionModifier) {

        // lookupStrings is filled by the static initializer before any constructor runs, so index
        // 3 is already set here.
        super(ModType.Speed, playerName, permissionModifier, lookupStrings[3]);
        super.registerListener(this);
        instance = this;

    }

    @Override
    public void init() {
        startSyncTimer();
        registerListeners();
        startSyncUpdates();
        startAsyncUpdates();
    }

    @Override
    public void onInteract(Player p, Location to, boolean blockPlace) {

        // The flag is read first, but the location and ground marker at index slot are still
        // stored when disabled; only the queue update and the landing reset are skipped.
        final boolean disable = isDisabled2();

        PlayerState state = PlayerState.find(p);

        state.pastLocations[slot] = to;
        // A true entry here makes the next checkMovement count that move as zero and set log,
        // which stamps queued entries.
        state.onGroundHistory[slot] = true;

        if (disable) {
            return;
        }

        // Block placements leave the queued locations unchanged
        if (!blockPlace) {
            for (TrackedEntity2 le : state.eventQueue) {
                // Each entry gets its own clone, so later edits to one entry's location do not
                // change the others.
                le.location = to.clone();
            }
        }

        state.lastLanding = null;

    }

    /**
     * Index into the per-player history arrays; it starts at 0 and nothing in this class assigns
     * it again.
     */
    int slot = 0;

    @Override
    public void onDisable() {
        // Only this listener's PlayerMoveEvent handlers are removed here.
        PlayerMoveEvent.getHandlerList().unregister(this);
    }

    @Override
    public void onJoin(Player p) {
        pendingPlayers.remove(p.getName());
    }

    public void registerListeners() {

        // The setting is read once, when init runs.
        if (Core.settings.riptideEnabled) {
            RiptideListener ls = new RiptideListener();
            Bukkit.getServer().getPluginManager().registerEvents(ls, Core.plugin);
        }

    }

    public void startSyncTimer() {
        // DecayTask runs right away and then every 20 ticks, about once a second at the normal
        // tick rate.
        Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(Core.plugin, new DecayTask(this), 0L, 20L);
    }

    public void handlePacket(PacketEvent pe) {
        // Check client-reported positions
        if (!settingsA.getBoolean3(lookupStrings[4])) {
            return;
        }
        // recordPacketLocation receives a shallow copy rather than the event's own packet.
        recordPacketLocation(pe.getPlayer(), pe.getPacket().shallowClone());
    }

    public void recordPacketLocation(Player player, PacketContainer packet) {

        final boolean disable = isDisabled2();

        // The three coordinate reads come before the disabled and null check, so they run on every
        // packet.
        double x = packet.getDoubles().read(0);
        double y = packet.getDoubles().read(1);
        double z = packet.getDoubles().read(2);

        if (disable || player == null) {
            return;
        }

        PlayerState state = PlayerState.find(player);
        // The point is placed in the player's current world and appended to clickWindow.
        Location location = new Location(player.getWorld(), x, y, z);
        state.clickWindow.add(location);
    }

    @EventHandler
    public void onSprintToggle(PlayerToggleSprintEvent evt) {
        PlayerState state = PlayerState.find(evt.getPlayer());
        // isSwinging mirrors the new sprint state; checkMovement uses it to decide whether a move
        // counts as forward sprint distance.
        state.isSwinging = evt.isSprinting();
    }

    public void startSyncUpdates() {
        // PlayerStateUpdater runs every tick on the main thread, while PendingLocationFlusher
        // below runs every tick off it.
        Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(Core.plugin, new PlayerStateUpdater(this), 0L, 1L);
    }

    public void startAsyncUpdates() {
        Bukkit.getServer().getScheduler().scheduleAsyncRepeatingTask(Core.plugin, new PendingLocationFlusher(this), 0L, 1L);
    }

    public void checkMovement(TrackedPlayer tracked, Location to, PlayerState p) {

        if (isExempt(tracked)) {
            return;
        }

        if (!settingsA.getBoolean3(lookupStrings[4])) {
            return;
        }

        // The distance is measured from the previous call's end point; on the first call from
        // equals to, so the distance is zero.
        Location from = p.teleportTarget;
        if (from == null) {
            from = to;
        }

        final boolean inAir = p.hasFlown;
        boolean sprinting = p.isSprinting;
        boolean digging = p.isDigging;
        final boolean jumped = p.hasJumped;
        double distance = Core.checks.distance(from, to);
        final double verticalDist = from.getY() - to.getY();

        // The first move after an interaction is not counted
        boolean log = false;
        // The marker from onInteract is consumed once: it is cleared, the move counts as zero, and
        // log is set.
        if (p.onGroundHistory[slot]) {
            p.onGroundHistory[slot] = false;
            distance = 0.0;
            log = true;
        }

        // Large moves are not counted while lastTeleport is set
        if (distance > 5.0) {
            if (p.lastTeleport > 0) {
                distance = 0.0;
                log = true;
            }
        }

        // This setting defaults to true, unlike the active-task setting below, which defaults to
        // false.
        if (settingsA.getBoolean2(lookupStrings[14], true)) {
            if (p.hasMovementExemption()) {
                distance = 0.0;
            }
        }

        // Moves inside the radius of an active task are not counted
        if (settingsA.getBoolean2(lookupStrings[16], false)) {
            if (Core.checks.activeTasks.containsKey(tracked.getName())) {
                final ActiveTask at = Core.checks.activeTasks.get(tracked.getName());
                // Zeroed when the distance to the task centre minus its radius is not positive:
                // radius 3 and distance 2.5 give -0.5, so zero; distance 3.0 gives 0, also zero.
                if (!(Core.checks.distance(to, at.location) - at.radius() > 0.0)) {
                    distance = 0.0;
                }
            }
        }

        boolean past = false;
        // past is true only on the first digging move after a non-digging one; further digging
        // moves leave isTeleporting false until a non-digging move sets it back.
        if (p.isTeleporting && digging) {
            p.isTeleporting = false;
            past = true;
        } else if (!p.isTeleporting && !digging) {
            p.isTeleporting = true;
        }

        boolean clearSneak = false;

        for (TrackedEntity2 le : p.eventQueue) {

            // Every entry is stamped with the same time and location, so the sneak flag is cleared
            // only after the loop.
            if (log && p.sneakHistory[slot]) {
                clearSneak = true;

                // Record the time and location of this move
                le.time = System.nanoTime();
                le.location = to;
            }

            if (Core.shouldIgnore(tracked)) {
                distance = 0.0;
            }

            // The category totals are added independently, so one move can count toward air,
            // sprint and jump at once.
            le.totalDistance += distance;

            // Log on-air distances:
            if (inAir) {
                le.airDistance += distance;
            }

            // Log sprinting distances:
            if (sprinting) {
                le.sprintDistance += distance;
            }

            // Log jumping distances:
            if (jumped) {
                le.jumpDistance += distance;
            }

            // An ignored or reset player has total and air distance zeroed, while the sprint and
            // jump totals are kept.
            if (Core.shouldIgnore(tracked) || Core.checks.shouldReset(tracked)) {
                le.totalDistance = 0;
                le.airDistance = 0;
            }

            // The world check comes first because Location.distance throws for two different
            // worlds.
            if (to.getWorld().equals(from.getWorld()) && to.distance(from) > 0) {

                // Angle between the facing direction and the reversed movement
                double angle = 2.0;
                if (p.lastSafeLocation != null) {
                    Vector lastDirection = p.lastSafeLocation.getDirection();
                    lastDirection.setY(0);
                    final Vector newDirection = from.clone().subtract(to).toVector();
                    newDirection.setY(0);

                    // newDirection points against the movement, so an angle above 1.7 radians
                    // means the player moves within about 83 degrees of where they face; moving
                    // straight ahead gives about 3.14.
                    angle = lastDirection.normalize().angle(newDirection.normalize());
                }

                boolean jump = p.isSwinging && angle > 1.7;
                if (jump) {
                    le.forwardSprintDistance += distance;
                }

            }

            // recentCount grows on a past move, or while the current time is less than delay after
            // lastJumpTime.
            if (past || p.lastJumpTime + delay * 1L > System.nanoTime()) {
                le.recentCount++;
            }
        }

        if (clearSneak) {
            p.sneakHistory[slot] = false;
        }

        // Saving to here makes it the starting point of the next call.
        p.teleportTarget = to;
    }

    double lastDistance = 0.0;

    ConcurrentHashMap pendingPlayers = new ConcurrentHashMap();

    @EventHandler
    public void trackMovement(PlayerMoveEvent evt) {
        PlayerState state = PlayerState.find(evt.getPlayer());
        // motion is from minus to, the reverse of the movement, the same convention as
        // newDirection above.
        state.motion = evt.getFrom().clone().subtract(evt.getTo()).toVector();
    }

    public void markExempt(PlayerState p) {
        // Used for bypassing and sleeping players just before onPlayerMove returns.
        p.knockedBack = true;
    }

    public void onPlayerMove(final PlayerMoveEvent event) {

        // Moves without a change of position are skipped unless all moves are recorded
        if (!Core.checks.recordAllMoves && !Core.checks.logAllMoves) {
            if (settingsA.contains(lookupStrings[8]) && settingsA.getBoolean3(lookupStrings[12])) {
                if (event.getTo().getBlock().equals(event.getFrom().getBlock())) {
                    return;
                }
            } else if (Core.getDistance(event.getTo(), event.getFrom()) == 0) {
                return;
            }
        }

        if (!settingsA.getBoolean3(lookupStrings[0])) {
            return;
        }

        // Check player exemption
        final Player p = event.getPlayer();

        final PlayerState ps = PlayerState.find(p);

        if (Core.checks.isBypassing(p)) {
            markExempt(ps);
            return;
        }

        if (p.isSleeping()) {
            markExempt(ps);
            return;
        }

        boolean exempt = false;

        if (p.isFlying()) {
            // Save the time of the last flight
            ps.lastFlightTime = System.nanoTime();
        }

        boolean sprint = false;
        // A sprint exempts the move only when the name is not in checkedSprinters and turnSpeed is
        // 0.
        if (p.isSprinting()) {
            if (!Core.checks.checkedSprinters.contains(p.getName())) {
                if (ps.turnSpeed == 0) {
                    sprint = true;
                }
            }

            if (sprint) {
                exempt = true;
            }

        }

        // Only the first scheduleCheck uses this lowercased mode; the second always uses
        // lookupStrings[1].
        String mode = settingsA.getString(lookupStrings[7], lookupStrings[11]).toLowerCase();

        // Both calls share this entry, so the second call overwrites its time and location, and
        // the chat rate is subtracted once per call.
        TrackedEntity2 entry = new TrackedEntity2(ps);

        TrackedPlayer tracked = ps.session;

        this.scheduleCheck(false, entry, mode, tracked, exempt, ps);
        this.scheduleCheck(true, entry, lookupStrings[1], tracked, exempt, ps);

    }

    public void scheduleCheck(boolean async, TrackedEntity2 entry, String mode, TrackedPlayer tracked, boolean exempt, PlayerState ps) {

        // Delay factor depending on the configured mode
        double delay;
        // Unmatched modes fall back to a factor of 1.5.
        if (mode.equals(lookupStrings[6])) {
            delay = 2.2;
        } else if (mode.equals(lookupStrings[10])) {
            delay = 2.5;
        } else if (mode.equals(lookupStrings[15])) {
            delay = 3.0;
        } else if (mode.equals(lookupStrings[13])) {
            delay = 0.6;
        } else if (mode.equals(lookupStrings[9])) {
            delay = 1.4;
        } else if (mode.equals(lookupStrings[5])) {
            delay = 0.6;
        } else if (mode.equals(lookupStrings[18])) {
            delay = 1.0;
        } else if (mode.equals(lookupStrings[2])) {
            delay = 0.3;
        } else if (mode.equals(lookupStrings[17])) {
            delay = 1.8;
        } else {
            delay = 1.5;
        }

        if (tracked.hasPlayer()) {
            if (this.isEnabledFor(tracked.player)) {
                // For example, the default 1.5 becomes 2.625.
                delay = delay * 1.75;
            }
        }

        // Record the starting location:
        final boolean running = ps.isRunning;
        Location to = tracked.getLocation();
        entry.time = System.nanoTime();
        entry.location = to;

        long snapshot = BowUtils.snapshot();
        // next() is called twice, and only the first result is passed to the task.
        long next = BowUtils.next();
        BowUtils.next();
        // Truncated to whole ticks: 1.5 gives 45, 2.625 gives 78.75 and so 78, and 0.3 gives 9.
        final long delayTicks = (long) (30 * delay);

        messenger.sendMessage(tracked, "", MessageType.DEVELOPER, messagePrefix);
        if (ps.chatCount > 0) {
            entry.totalDistance -= ps.chatRate;
        }

        // The task runs off the main thread after delayTicks and also receives the
        // unscaled-to-ticks factor.
        Bukkit.getServer().getScheduler().scheduleAsyncDelayedTask(Core.plugin, new ScheduleSyncTask(this, async, entry, ps, next, tracked, running, snapshot, to, exempt, delay), delayTicks);

    }

    /**
     * Shared by all instances and set true in the static initializer.
     */
    private static boolean enabled3;

    public static void setEnabled(boolean enabled) {
        BranchFlags.enabled3 = enabled;
    }

    public static boolean isEnabled2() {
        return enabled3;
    }

    public static boolean isDisabled2() {
        return !isEnabled2();
    }

    long lastTime = 0;

    /**
     * Holds 19 entries, used as configuration keys and mode names throughout the class.
     */
    private static final String[] lookupStrings;

    // Decodes the lookup strings from two encoded blocks
    static {
        String[] decoded = new String[19];
        int index = 0;
        // Enables recording when the class loads, before any instance exists.
        setEnabled(true);

        String data = "";
        int dataLength = data.length();
        int partLength = 13;
        int pos = -1;
        int seed = 113;
        boolean secondBlock = false;
        while (true) {
            pos++;
            // Each part starts one character past pos; every character is XORed with the seed and
            // with one of seven masks chosen by its position in the part.
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 47;
                        break;
                    case 2:
                        mask = 41;
                        break;
                    case 3:
                        mask = 4;
                        break;
                    case 4:
                        mask = 5;
                        break;
                    case 5:
                        mask = 54;
                        break;
                    default:
                        mask = 89;
                        break;
                }
                chars[i] ^= seed ^ mask;
                i++;
            } while (i < chars.length);

            decoded[index++] = new String(chars).intern();

            pos += partLength;
            if (pos < dataLength) {
                // The character after a part gives the length of the next part.
                partLength = data.charAt(pos);
                continue;
            }

            // After the first block ends, the loop switches to the second block with its own
            // length and seed, and stops when that block ends.
            if (secondBlock) {
                break;
            }

            data = "";
            dataLength = data.length();
            partLength = 8;
            pos = -1;
            seed = 97;
            secondBlock = true;
        }

        lookupStrings = decoded;
    }

}
