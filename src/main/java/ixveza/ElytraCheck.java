/*
 * Keeps elytra gliding within limits for each player. Glide toggles record PlayerState.isGliding
 * and glideTicks, and velocity events mark the state exempt and widen maxStep. The first move
 * while gliding seeds maxStep from horizontal speed and starts a GlideCheckTask every tick. For
 * gliding players the move handler stores a ceiling a few blocks above them in launchPoints; each
 * move above it sets them back below and counts toward a flag, while firework right-clicks raise
 * the ceiling. When Flags.isDisabled() returns true, most early returns in the handlers are
 * skipped.
 */
package ixveza;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.inventory.ItemStack;

public class ElytraCheck extends Checker implements Listener {

    /**
     * Registers this object for its events and stores it in the static instance field, so the most
     * recently constructed check is the one reachable statically.
     */
    public ElytraCheck(String name, String shouldEnable) {
        super(ModType.Elytra, name, shouldEnable, strings[0]);
        super.registerListener(this);
        instance = this;
    }

    public static ElytraCheck instance;

    @Override
    public void init() {

    }

    @Override
    public void onDisable() {
        // Unregisters this listener from each of the four event types it handles.
        PlayerMoveEvent.getHandlerList().unregister(this);
        PlayerInteractEvent.getHandlerList().unregister(this);
        EntityToggleGlideEvent.getHandlerList().unregister(this);
        PlayerVelocityEvent.getHandlerList().unregister(this);
    }

    @Override
    public void onJoin(Player player) {

    }

    @EventHandler
    public void onGlideToggle(EntityToggleGlideEvent e) {
        boolean disabled = Flags.isDisabled();
        Entity entity = e.getEntity();
        if (!disabled && !(entity instanceof Player))
            return;
        PlayerState state = PlayerState.find((Player) entity);
        boolean gliding = false;
        // isGliding may be missing on older server APIs; catching NoSuchMethodError leaves gliding
        // false, so the state is recorded as not gliding.
        try {
            gliding = e.isGliding();
        } catch (NoSuchMethodError ignored) {

        }
        // Updated only when a glide starts, so glideTicks keeps the tick of the most recent start
        // after the glide ends.
        if (gliding)
            state.glideTicks = Core.currentTick;
        state.isGliding = gliding;
    }

    @EventHandler
    public void onVelocity(PlayerVelocityEvent event) {
        boolean disabled = Flags.isDisabled();
        Player player = event.getPlayer();
        if (!disabled && !Core.isGliding(player, false))
            return;
        PlayerState state = PlayerState.find(player);
        state.exempt = true;
        // Velocity length is scaled by 20, e.g. a push of length 0.5 adds 10 to maxStep.
        state.maxStep += event.getVelocity().length() * 20;
    }

    @EventHandler
    public void onMoveBoost(PlayerMoveEvent event) {
        boolean disabled = Flags.isDisabled();
        Player player = event.getPlayer();
        // Unless checks are disabled, tracked players are skipped, and the check must be both
        // enabled and active in ConfigSettings.
        boolean enabled = isTracked(player);
        if (!disabled) {
            if (enabled)
                return;
            enabled = ConfigSettings.isEnabled(strings[1]);
        }
        if (disabled || enabled) {
            if (!disabled)
                enabled = ConfigSettings.isActive(strings[3]);
            if (!enabled)
                return;
        }
        PlayerState state = PlayerState.find(player);
        boolean exempt = state.exempt;
        if (!disabled) {
            if (exempt)
                return;
            exempt = Core.isGliding(player, false);
        }
        if (!disabled && exempt) {
            // The ground test runs at offsets 0.1 and 0.0; touching ground ends the glide.
            boolean onGround = BowUtils.isOnGround(player, player.getLocation(), 0.1) || BowUtils.isOnGround(player, player.getLocation(), 0.0);
            if (onGround)
                player.setGliding(false);
            // The ceiling is set once per glide, from the configured allowance (default 3), which
            // is doubled while Core.lagTicks is positive, giving 6 blocks above the player.
            if (!launchPoints.containsKey(player)) {
                double additionalDist = ConfigSettings.getDouble(strings[5], 3);
                if (Core.lagTicks > 0)
                    additionalDist *= 2;
                launchPoints.put(player, player.getLocation().add(0, additionalDist, 0));
                state.teleportDistance = 0;
                state.joinTime = BowUtils.currentTime();
            }
            Location launchPoint = ((Location) launchPoints.get(player)).clone();
            if (launchPoint == null)
                return;
            double launchY = launchPoint.getY();
            // Only moves strictly above the ceiling are acted on.
            if (!(player.getLocation().getY() > launchY))
                return;
            Location features = player.getLocation();
            // The set-back target keeps the player's x and z but sits one block below the ceiling.
            features.setY(launchY - 1);
            // groundSpeed counts set-backs and is passed to flag with a threshold defaulting to
            // 4.0; it restarts at zero whenever flag returns true.
            state.groundSpeed++;
            BowUtils.setBack(player, features, strings[8], true);
            if (BowUtils.flag(player, strings[11], strings[4], strings[10], state.groundSpeed, ConfigSettings.getDouble(strings[2], 4.0))) {
                state.groundSpeed = 0;
            }
            return;
        }
        if (!disabled)
            exempt = launchPoints.containsKey(player);
        if (!exempt)
            return;
        launchPoints.remove(player);
    }

    @EventHandler
    public void onMoveLaunch(PlayerMoveEvent event) {
        boolean disabled = Flags.isDisabled();
        Player player = event.getPlayer();
        PlayerState state = PlayerState.find(player);
        boolean check = ConfigSettings.getBoolean(strings[6], true);
        if (!disabled) {
            if (!check)
                return;
            if (state.exempt)
                return;
            if (!Core.isGliding(player, false))
                return;
            // check now means the glide setup already ran; only a move with hasStepped still false
            // continues.
            check = state.hasStepped;
        }
        if (check)
            return;
        state.stepOrigin = event.getTo();
        state.hasStepped = true;
        state.hitStreak = 0;
        // Horizontal speed is taken as |x|+|z|, times 10; a velocity of x 0.3, z -0.4 gives 7.
        double lastStep = Math.abs(player.getVelocity().getZ()) + Math.abs(player.getVelocity().getX());
        lastStep *= 10;
        if (!disabled) {
            // With turnSpeed 0.5, anything above 10.5 is replaced by 5.
            if (lastStep > state.turnSpeed + 10.0) {
                lastStep = state.turnSpeed * 10.0;
            }
            // maxStep is five times the step plus twice the non-negative lastSpeed: a step of 7
            // and lastSpeed 2 give 35 + 4 = 39.
            state.maxStep = lastStep * 5;
            double lastSpeed = state.lastSpeed;
            if (lastSpeed < 0)
                lastSpeed = 0;
            state.maxStep += lastSpeed * 2;
        }
        // The task starts one tick later and repeats every tick.
        new GlideCheckTask(this, player, state).runTaskTimer(Core.plugin, 1, 1);
    }

    @EventHandler
    public void onRightClick(PlayerInteractEvent event) {
        boolean disabled = Flags.isDisabled();
        if (!disabled && !(event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK))
            return;
        Player player = event.getPlayer();
        if (isTracked(player))
            return;
        ItemStack item = event.getItem();
        if (!disabled && item == null)
            return;
        // Only firework rockets affect the limits.
        if (MaterialType.fromMaterial(item.getType()).equals(MaterialType.FIREWORK_ROCKET)) {
            PlayerState state = PlayerState.find(player);
            // Each rocket adds 1.5 times the option (default 25, so 37.5) to teleportDistance and
            // increments hitStreak.
            state.teleportDistance += ConfigSettings.getDoubleOption(strings[9], 25.0, true) * 1.5;
            state.hitStreak++;
            boolean exempt = launchPoints.containsKey(player);
            if (!disabled && !exempt)
                return;
            // The ceiling moves to the player's current x and z and is raised by three times the
            // option, 75 blocks at the default.
            Location box = ((Location) launchPoints.get(player)).clone();
            box.setX(player.getLocation().getX());
            box.setZ(player.getLocation().getZ());
            double boxHei = ConfigSettings.getDoubleOption(strings[7], 25.0, true) * 1.5 * 2;
            box.setY(box.getY() + boxHei);
            launchPoints.put(player, box);
        }
    }

    /**
     * Maps each gliding player to their ceiling Location; it is a raw map, so reads are cast back
     * to Location.
     */
    public HashMap launchPoints = new HashMap();
    private static final String[] strings;

    // Decodes the string table
    static {
        // Twelve entries, filled in order by stringID and read above by index 0 to 11.
        String[] values = new String[12];
        int stringID = 0;
        String string = "";
        int stringLen = string.length();
        int stringKey = 6;
        int currentByte = -1;
        int keyOffset = 54;
        int mode = -1;
        while (true) {
            currentByte = currentByte + 1;
            char[] chars = string.substring(currentByte, currentByte + stringKey).toCharArray();
            int index = 0;
            do {
                int c = chars[index] ^ keyOffset;
                switch (index % 7) {
                    case 0:
                        c ^= 11;
                        break;
                    case 1:
                        c ^= 112;
                        break;
                    case 2:
                        c ^= 113;
                        break;
                    case 3:
                        c ^= 42;
                        break;
                    case 4:
                        c ^= 100;
                        break;
                    case 5:
                        c ^= 104;
                        break;
                    default:
                        c ^= 14;
                }
                chars[index] = (char) c;
                index++;
            } while (index < chars.length);
            values[(stringID++)] = new String(chars).intern();
            if ((currentByte += stringKey) < stringLen) {
                stringKey = string.charAt(currentByte);
                continue;
            }
            // mode starts at -1, so the end of the first segment loads the second; the end of the
            // second publishes the table in strings.
            if (mode == 0) {
                strings = values;
                break;
            }
            string = "";
            stringLen = string.length();
            stringKey = 11;
            currentByte = -1;
            keyOffset = 50;
            mode = 0;
        }
    }
}
