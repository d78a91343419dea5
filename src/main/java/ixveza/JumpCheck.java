package ixveza;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Checks for invalid jump attempts
 */
public class JumpCheck extends Checker implements Listener {

    public JumpCheck(String id, String description) {
        super(ModType.Jump, id, description, strings[11]);
        super.registerListener(this);
        instance=this;
    }

    @Override
    public void init() {
        this.fillJumpTable();
    }

    @Override
    public void onDisable() {
        org.bukkit.event.player.PlayerMoveEvent.getHandlerList().unregister(this);
    }

    @Override
    public void onJoin(Player player) {}

    @Override
    public void onInteract(Player player, Location loc, boolean onCooldown) {
        PlayerState state = PlayerState.find(player);
        state.pastLocations[checkIndex]=loc;
        state.onGroundHistory[checkIndex]=true;
        if (onCooldown) return;
        state.sneakHistory[checkIndex]=true;
    }
    int checkIndex = 3;
    public static JumpCheck instance;
    public static HashMap jumpHeights;

    private static final String[] strings;

    // allowed jump distance by height difference
    public void fillJumpTable() {
        jumpHeights.put(-1.0, 2.9812310085948974);
        jumpHeights.put(-0.5, 3.6464925647930486);
        jumpHeights.put( 0.0, 3.9629936740634717);
        jumpHeights.put( 0.5, 4.716877985412553);
        jumpHeights.put( 1.0, 4.867438065234023);
        jumpHeights.put( 1.5, 5.330602569721355);
        jumpHeights.put( 2.0, 5.563009340652593);
        jumpHeights.put( 2.5, 5.589555186748149);
        jumpHeights.put( 3.0, 6.0621462227448975);
        jumpHeights.put( 3.5, 5.8928384971086905);
        jumpHeights.put( 4.0, 6.182767031832252);
        jumpHeights.put( 4.5, 6.223726852651263);
        jumpHeights.put( 5.0, 6.439050102897508);
        jumpHeights.put( 5.5, 6.716765926293581);
        jumpHeights.put( 6.0, 6.684969647211468);
        jumpHeights.put( 6.5, 7.010819346036569);
        jumpHeights.put( 7.0, 6.978641750479918);
        jumpHeights.put( 7.5, 7.304060929850466);
        jumpHeights.put( 8.0, 7.287390121979115);
        jumpHeights.put( 8.5, 7.321210860679016);
        jumpHeights.put( 9.0, 7.580556796284941);
        jumpHeights.put( 9.5, 7.615541060926907);
        jumpHeights.put(10.0, 7.873546429999908);
        jumpHeights.put(10.5, 7.908720619270883);
        jumpHeights.put(11.0, 8.155431936953333);
        jumpHeights.put(11.5, 8.19959932364826);
    }

    public HashMap heightCache = new HashMap();

    @EventHandler
    public void onPlayerMove(org.bukkit.event.player.PlayerMoveEvent event) {
        Player player = event.getPlayer();
        PlayerState state = PlayerState.find(player);
        Vector to = event.getTo().toVector();
        if (!(to.distanceSquared(state.prevAcceleration) > 0.05) && !state.onGroundHistory[checkIndex]) {
            return;
        }
        state.prevAcceleration = to;
        if (isTracked(player) || !settingsA.getBoolean2(strings[10], true) || state.onGroundHistory[checkIndex]) {
            // start tracking again from the current position
            state.bedLocation = event.getTo();
            state.homeLocation = event.getTo();
            state.lastBedTime = System.nanoTime();
            state.isHome = false;
            return;
        }
        boolean exempt = false;
        manager.cooldown.put(player.getName(), manager.currentTime());
        if (HomeTracker.isExempt(player)) exempt = true;
        if (player.isDead()) exempt = true;
        if (manager.isExcluded(player)) exempt = true;
        if (manager.isExempt(player, false)) exempt = true;
        if (manager.isSkipped(player)) exempt = true;
        if (player.isFlying()) {
            state.lastFlightTime = System.nanoTime();
            exempt = true;
        }
        if (state.exemptTicks > 0) exempt = true;
        if (manager.checkBlock(player.getLocation(), false)) exempt = true;
        if (state.velocityBoost > 0.5) exempt = true;
        if (state.lastFlightTime + this.timeout * 2L > System.nanoTime()) exempt = true;
        if (player.getGameMode().getValue() == 3) {
            exempt = true;
        }
        if (player.getWalkSpeed() > 0.21D) {
            exempt = true;
        }
        if (manager.isIgnored(player)) {
            exempt = true;
        }
        double minY = 0.0;
        if (settingsA.getBoolean2(strings[17], true) && state.isExempted()) {
            minY = event.getTo().getY();
        }
        if (settingsA.getBoolean2(strings[5], false) && manager.lastPositions.containsKey(player.getName())) {
            minY = ((Vector) manager.lastPositions.get(player.getName())).getY();
        }
        if (event.getTo().getY() <= minY) {
            exempt = true;
        }
        state.lastAccelTime = manager.currentTick();
        if (exempt) {
            state.bedLocation = null;
            state.homeLocation = null;
            state.warpLocation = null;
            manager.storedLocation = null;
            state.isHome = false;
            return;
        }
        if ((state.bedLocation == null) || (state.homeLocation == null)) {
            state.bedLocation = player.getLocation();
            state.homeLocation = player.getLocation();
            state.lastBedTime = System.nanoTime();
        }
        Location location = state.bedLocation.clone();
        Location homeLoc = state.homeLocation.clone();
        double jumpBoost = 0;
        double speedBoost = 0;
        double squishFactor = 1.0;
        for (PotionEffect effect : player.getActivePotionEffects()) {
            if (effect.getType().equals(PotionEffectType.JUMP)) jumpBoost = effect.getAmplifier() + 1;
            if (effect.getType().equals(PotionEffectType.SPEED)) speedBoost = effect.getAmplifier() + 1;
            if (effect.getType().getName().equals(strings[19])) squishFactor = 3D;
        }
        if (jumpBoost > state.attackDistance) state.attackDistance = jumpBoost;
        if (speedBoost > state.homeSpeed) state.homeSpeed = speedBoost;
        boolean risingAgain = false;
        double groundExpand = settingsA.getDouble(strings[12], 0.3);
        boolean checkForVectorTrigger = manager.isOnGround(player, player.getLocation(), groundExpand) ||
                                        manager.isOnGround(player, player.getLocation(), 0.0) ||
                                        manager.checkBlock(player.getLocation(), true) ||
                                        manager.isIgnored(player);
        if (settingsA.getBoolean2(strings[20], true) && state.isExempted()) {
            checkForVectorTrigger = true;
        }
        final boolean bowUtilsCheck = settingsA.getBoolean2(strings[7], false);
        if ((bowUtilsCheck) && (HomeTracker.instance.homes.containsKey(player.getName()))) {
            home h = (home) HomeTracker.instance.homes.get(player.getName());
            final double attackDelta = HomeTracker.instance.distance(player.getLocation(), h.center) - h.getRadius();
            if (!(attackDelta > 0)) {
                checkForVectorTrigger = true;
            }
        }
        if (state.warpLocation == null) {
            state.warpLocation = event.getTo();
        }
        Location warp = state.warpLocation;
        Location to = event.getTo();
        double fallFactor = 1.0;
        if (checkForVectorTrigger) {
            state.isHome = false;
            if (player.getFallDistance() > 2.0f) fallFactor = 1.1;
        } else if (to.getY() < warp.getY()) {
            state.isHome = true;
        }
        if (state.isHome && to.getY() >= warp.getY()) {
            risingAgain = true;
        }
        final Location finalNearest = manager.storedLocation == null ? player.getLocation() : manager.storedLocation;
        if (checkForVectorTrigger) {
            // landed: compare the jump distance with the allowed one
            boolean atHome = false;
            double distance = manager.distance(location, finalNearest);
            double absHeightDiff = location.getY() - finalNearest.getY();
            if (distance > 0.5 && motionTracker.motion.contains(player.getName())) {
                double roundedDiff = roundToHalf(absHeightDiff);
                if (heightCache.containsKey(roundedDiff)) {
                    if ((Double) heightCache.get(roundedDiff) < distance) {
                        heightCache.put(roundedDiff, distance);
                    }
                } else heightCache.put(roundedDiff, distance);
            }
            boolean tooLow = absHeightDiff < 0 && absHeightDiff < -1.35 - state.attackDistance;
            double key;
            if (Math.abs(absHeightDiff) < 0.5) {
                key = 0.0;
            } else if (absHeightDiff < 0) {
                key = roundToHalf(absHeightDiff);
            } else {
                key = roundToHalf(absHeightDiff);
                if (key < absHeightDiff) {
                    key += 0.5;
                }
            }
            double high = -1;
            if (jumpHeights.containsKey(key))
                high = (double)(Double) jumpHeights.get(key);
            if (high > 0) {
                high = (high + settingsA.getDouble(strings[13], 0.3, true)) * 1.15;
            }
            high*=(PathUtil.current!=null)&&PathUtil.current.toString().toLowerCase().contains(strings[14])?2.0:1.0;
            high*=1+(jumpBoost*0.4);
            high*=1+(speedBoost*0.24);
            high*=squishFactor;
            if (HomeTracker.boost>0) high*=3;
            if (state.yawSpeed>0.2D) high*=2;
            if (state.pitchSpeed>0.0D) high*=2;
            high*=fallFactor;
            atHome = (distance > high && high > 0) || tooLow;
            if (!(risingAgain || atHome)) {
                state.homeDistance -= settingsA.getNumber(strings[22], true);
                if (state.homeDistance<0) state.homeDistance=0;
            } else {
                location.setDirection(player.getLocation().getDirection());
                boolean overThreshold = state.homeDistance >= settingsA.getDouble(strings[23], 0.0);
                if (atHome) {
                    state.homeDistance += 1.0;
                    if (overThreshold) {
                        Setback.instance.apply(player, homeLoc, strings[21], state.lastBedTime);
                    }
                }
                final double latencyAllowed = (8.0D);
                final double latencyBack = settingsA.getNumber(strings[3], true);
                String type = strings[4];
                if (absHeightDiff > 0) {
                    type = strings[8];
                }
                final String vanillaHandling = strings[9] + location.getBlock().getType() + strings[1] + finalNearest.getBlock().getType() + strings[15] + high + strings[18] + distance + strings[6] + absHeightDiff;
                if (!atHome) {
                    type=strings[0];
                    String other = strings[2] + location.getBlock().getType();
                }
                if (manager.flag(player, strings[16], strings[11], type, state.homeDistance, latencyBack)) {
                    state.homeDistance=0.0D;
                }
                return;
            }
        }
        state.warpLocation = event.getTo();
        boolean onGround = manager.isOnGround(player, player.getLocation()) ||
                     manager.checkBlock(player.getLocation(), true) ||
                     manager.isSafe(player);
        if (onGround && manager.storedLocation != null) {
            state.bedLocation = manager.storedLocation.clone();
            state.homeLocation = player.getLocation();
            state.lastBedTime = System.nanoTime();
        }
    }

    public static double roundToHalf(double num) {
        return (double)Math.round(num * 2) / 2;
    }
    static {
        String[] decoded = new String[24];
        int n = 0;
        String s = "";
        int length = s.length();
        char c = '\u0006';
        int i = -1;
        int key = 16;
        boolean second = false;
        // each part is prefixed by its length; the second block uses another key
        while (true) {
            i++;
            String str = s.substring(i, i + c);
            final char[] chars = str.toCharArray();
            int k = 0;
            do {
                chars[k]^=(char)(key ^ charAt(k%7));
                k++;
            } while (k < chars.length);
            decoded[n++] = new String(chars).intern();
            if ((i += c) < length) {
                c = s.charAt(i);
                continue;
            }
            if (second) {
                break;
            }
            s = "";
            length = s.length();
            c = '\u0015';
            i = -1;
            key = 22;
            second = true;
        }
        strings = decoded;
        jumpHeights = new HashMap<>();
    }
    private static char charAt(int n) {
        switch (n) {
            case 0: return '\u0006';
            case 1: return '4';
            case 2: return '\u0012';
            case 3: return '3';
            case 4: return 'J';
            case 5: return '\b';
            default: return ' ';
        }
    }
}
