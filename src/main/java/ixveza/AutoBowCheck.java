/*
 * Cancels and reports bow shots from players who fire faster than tiered limits allow. On each
 * projectile launch by a player holding a bow, the handler scores the arrow's speed as the sum of
 * its absolute velocity components. It then picks a minimum interval and a turn-speed limit for
 * that tier. The launch is cancelled when it comes too soon after the previous shot, or when the
 * player's turn speed meets the limit without a lag excuse. Two maps keyed by player name carry
 * state between launches: the time of the last shot, and a count of cancelled shots that drives
 * flagging.
 */
package ixveza;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class AutoBowCheck extends Checker implements Listener {

    @Override
    public void init() {

    }

    public AutoBowCheck(String name, String desc) {
        super(ModType.AutoBow, name, desc, strings[3]);
        super.registerListener(this);
        // Stores the constructed check in the static field so other code can reach it; a later
        // construction replaces it.
        instance = this;
    }

    public static AutoBowCheck instance;

    @Override
    public void onDisable() {
        // Detaches only from launch events, the one event type this listener handles.
        ProjectileLaunchEvent.getHandlerList().unregister(this);
    }

    @Override
    public void onJoin(Player p) {
        // Dropping both entries makes a rejoining player start with no shot history and no
        // cancelled count.
        lastShotTimes.remove(p.getName());
        shotCounts.remove(p.getName());
    }

    /**
     * Raw maps keyed by player name: the last shot time in System.nanoTime units, and the count of
     * cancelled shots.
     */
    HashMap lastShotTimes = new HashMap();
    HashMap shotCounts = new HashMap();

    @EventHandler
    public void onProjectileLaunch(ProjectileLaunchEvent event)
    {
        Projectile projectile = event.getEntity();
        if (!(projectile.getShooter() instanceof Player))
            return;
        final Player player = (Player) projectile.getShooter();
        if (isTracked(player))
            return;
        if (!settingsA.getBoolean2(strings[5], true))
            return;
        if (!player.getItemInHand().getType().equals(Material.BOW))
            return;
        Vector velocity = projectile.getVelocity();
        // Absolute values make the sum below a speed regardless of direction; for example (-1.2,
        // 0.8, -2.0) sums to 4.0, the top tier.
        velocity.setX(Math.abs(velocity.getX()));
        velocity.setY(Math.abs(velocity.getY()));
        velocity.setZ(Math.abs(velocity.getZ()));
        PlayerState state = PlayerState.find(player);
        double totalVelocity = velocity.getX() + velocity.getY() + velocity.getZ();
        // A zero baseline is stored for a first shot so the lookup on the next line never unboxes
        // null.
        if (!lastShotTimes.containsKey(player.getName()))
            lastShotTimes.put(player.getName(), 0L);
        long diff = System.nanoTime() - (Long) lastShotTimes.get(player.getName());
        long diffMS = TimeUnit.MILLISECONDS.convert(diff, TimeUnit.NANOSECONDS);
        boolean cancelled = false;
        boolean mayHaveLagged = false;
        // Standing within range of an active task's location counts as possible lag, which excuses
        // the turn-speed test but not the interval test.
        if (ForwardingReceiveListener.activeTasks.containsKey(player.getName()))
        {
            ActiveTask task = (ActiveTask) ForwardingReceiveListener.activeTasks.get(player.getName());
            double distance = ForwardingReceiveListener.distance(player.getLocation(), task.location);
            if (distance < task.getRange())
                mayHaveLagged = true;
        }
        PlayerState state2 = PlayerState.find(player);
        // When the setting under strings[8] is missing, or strings[4] reads true, lag is assumed
        // only if delay2 lies within twice delay of now; otherwise lag is always assumed.
        if (!settingsA.contains(strings[8]) || settingsA.getBoolean3(strings[4]))
        {
            if (state2.delay2 + (delay * 2L) > System.nanoTime())
                mayHaveLagged = true;
        }
        else
        {
            mayHaveLagged = true;
        }
        double fireRateLow = 5.0D;
        double fireRateMedium = 3.0D;
        double fireRateHigh = 1.5D;
        // The defaults above are overwritten at once, so only the configured limits take effect.
        fireRateLow = settingsA.getDouble(strings[10], true);
        fireRateMedium = settingsA.getDouble(strings[9], true);
        fireRateHigh = settingsA.getDouble(strings[6], true);
        boolean flying = false;
        if (player.isFlying() || state2.delay2 + (delay * 2L) > System.nanoTime())
            flying = true;
        else if (player.getWalkSpeed() > 0.4D)
            flying = true;
        // Flying, a recent delay2 or a walk speed above 0.4 triples each limit before any speed
        // bonus; for example 1.5 becomes 4.5.
        if (flying)
        {
            fireRateLow *= 3.0D;
            fireRateMedium *= 3.0D;
            fireRateHigh *= 3.0D;
        }
        int speedAmplifier = 0;
        Iterator effects = player.getActivePotionEffects().iterator();
        while (effects.hasNext())
        {
            PotionEffect effect = (PotionEffect) effects.next();
            if (effect.getType().equals(PotionEffectType.SPEED))
                speedAmplifier += effect.getAmplifier();
        }
        // Summed amplifiers above 3 skip the check entirely, and the last shot time is not updated
        // for that launch.
        if (speedAmplifier > 3)
            return;
        // Speed effects raise the limits by half the summed amplifier, rounded down
        int speedBonus = (int) (speedAmplifier * 0.5D);
        // For example, a summed amplifier of 3 gives a bonus of 1, so a tripled high limit of 4.5
        // becomes 5.5.
        fireRateLow += speedBonus;
        fireRateMedium += speedBonus;
        fireRateHigh += speedBonus;
        // Tiers are checked fastest first, so a sum of 3.0 needs more than 600 ms since the
        // previous shot; sums of 1.1 or less are never cancelled.
        if (totalVelocity > 3.4D)
        {
            if (diffMS <= 900L || (!(state.turnSpeed < fireRateHigh) && !mayHaveLagged))
            {
                cancelled = true;
                event.setCancelled(true);
            }
        }
        else if (totalVelocity > 2.5D)
        {
            if (diffMS <= 600L || (!(state.turnSpeed < fireRateMedium) && !mayHaveLagged))
            {
                cancelled = true;
                event.setCancelled(true);
            }
        }
        else if (totalVelocity > 1.1D)
        {
            if (diffMS <= 400L || (!(state.turnSpeed < fireRateLow) && !mayHaveLagged))
            {
                cancelled = true;
                event.setCancelled(true);
            }
        }
        // Cancelled shots raise the count only when the player is not enabled in the listener; the
        // first stores 1 without flagging, and each later one flags with the new count and a
        // configured int.
        if (cancelled && !ForwardingReceiveListener.isEnabledFor(player)) {
            if (!shotCounts.containsKey(player.getName()))
                shotCounts.put(player.getName(), 1);
            else {
                int count = (Integer) shotCounts.get(player.getName());
                shotCounts.put(player.getName(), count + 1);
                ForwardingReceiveListener.flag(player, strings[7], strings[2], strings[1], ((Integer) shotCounts.get(player.getName())).intValue(), this.settingsA.getInt(strings[0], true));
            }
        }
        else if (shotCounts.containsKey(player.getName())) {
            int count = (Integer) shotCounts.get(player.getName());
            shotCounts.put(player.getName(), count - 1);
            if (count < 1)
                shotCounts.remove(player.getName());
        }
        // Reached on every path that did not return early, cancelled or not, so the next interval
        // runs from this launch.
        lastShotTimes.put(player.getName(), System.nanoTime());
    }

    /**
     * Read by index in the constructor and the launch handler; filled once by the static
     * initializer below.
     */
    private static final String[] strings;

    // Decodes the obfuscated string table
    static {
        String[] strs = new String[11];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\u0014';
        int pos = -1;
        int seed = 49;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] c = data.substring(pos, pos + segmentLength).toCharArray();
            int k = 0;
            do {
                c[k] ^= seed ^ (k % 7 == 1 ? '$' : k % 7 == 2 ? 'c' : k % 7 == 3 ? '5' : k % 7 == 4 ? 'c' : k % 7 == 5 ? '\r' : k % 7 == 0 ? '-' : ',');
                k++;
            } while (k < c.length);
            strs[count++] = new String(c).intern();
            if ((pos += segmentLength) < dataLength) {
                segmentLength = data.charAt(pos);
                continue;
            }
            if (lastPart)
                break;
            data = "";
            dataLength = "".length();
            segmentLength = '\u001f';
            pos = -1;
            seed = 16;
            lastPart = true;
        }
        strings = strs;
    }
}
