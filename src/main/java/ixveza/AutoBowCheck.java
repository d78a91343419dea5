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
        instance = this;
    }

    public static AutoBowCheck instance;

    @Override
    public void onDisable() {
        ProjectileLaunchEvent.getHandlerList().unregister(this);
    }

    @Override
    public void onJoin(Player p) {
        lastShotTimes.remove(p.getName());
        shotCounts.remove(p.getName());
    }

    HashMap lastShotTimes = new HashMap();
    HashMap shotCounts = new HashMap();

    @EventHandler
    public void onProjectileLaunch(ProjectileLaunchEvent event)
    {
        Projectile ent = event.getEntity();
        if (!(ent.getShooter() instanceof Player))
            return;
        final Player player = (Player) ent.getShooter();
        if (isTracked(player))
            return;
        if (!settingsA.getBoolean2(strings[5], true))
            return;
        if (!player.getItemInHand().getType().equals(Material.BOW))
            return;
        Vector vel = ent.getVelocity();
        vel.setX(Math.abs(vel.getX()));
        vel.setY(Math.abs(vel.getY()));
        vel.setZ(Math.abs(vel.getZ()));
        PlayerState state = PlayerState.find(player);
        double totalvel = vel.getX() + vel.getY() + vel.getZ();
        if (!lastShotTimes.containsKey(player.getName()))
            lastShotTimes.put(player.getName(), 0L);
        long diff = System.nanoTime() - (Long) lastShotTimes.get(player.getName());
        long diffMS = TimeUnit.MILLISECONDS.convert(diff, TimeUnit.NANOSECONDS);
        boolean cancelled = false;
        boolean mayhavelagged = false;
        if (ForwardingReceiveListener.activeTasks.containsKey(player.getName()))
        {
            ActiveTask task = (ActiveTask) ForwardingReceiveListener.activeTasks.get(player.getName());
            double xz = ForwardingReceiveListener.distance(player.getLocation(), task.location);
            if (xz < task.getRange())
                mayhavelagged = true;
        }
        PlayerState state2 = PlayerState.find(player);
        if (!settingsA.contains(strings[8]) || settingsA.getBoolean3(strings[4]))
        {
            if (state2.delay2 + (delay * 2L) > System.nanoTime())
                mayhavelagged = true;
        }
        else
        {
            mayhavelagged = true;
        }
        double firrate_1 = 5.0D;
        double firrate_2 = 3.0D;
        double firrate_3 = 1.5D;
        firrate_1 = settingsA.getDouble(strings[10], true);
        firrate_2 = settingsA.getDouble(strings[9], true);
        firrate_3 = settingsA.getDouble(strings[6], true);
        boolean flying = false;
        if (player.isFlying() || state2.delay2 + (delay * 2L) > System.nanoTime())
            flying = true;
        else if (player.getWalkSpeed() > 0.4D)
            flying = true;
        if (flying)
        {
            firrate_1 *= 3.0D;
            firrate_2 *= 3.0D;
            firrate_3 *= 3.0D;
        }
        int potionspeed = 0;
        Iterator effects = player.getActivePotionEffects().iterator();
        while (effects.hasNext())
        {
            PotionEffect effect = (PotionEffect) effects.next();
            if (effect.getType().equals(PotionEffectType.SPEED))
                potionspeed += effect.getAmplifier();
        }
        if (potionspeed > 3)
            return;
        // Speed effects raise the limits by half the summed amplifier, rounded down
        int speedBonus = (int) (potionspeed * 0.5D);
        firrate_1 += speedBonus;
        firrate_2 += speedBonus;
        firrate_3 += speedBonus;
        if (totalvel > 3.4D)
        {
            if (diffMS <= 900L || (!(state.turnSpeed < firrate_3) && !mayhavelagged))
            {
                cancelled = true;
                event.setCancelled(true);
            }
        }
        else if (totalvel > 2.5D)
        {
            if (diffMS <= 600L || (!(state.turnSpeed < firrate_2) && !mayhavelagged))
            {
                cancelled = true;
                event.setCancelled(true);
            }
        }
        else if (totalvel > 1.1D)
        {
            if (diffMS <= 400L || (!(state.turnSpeed < firrate_1) && !mayhavelagged))
            {
                cancelled = true;
                event.setCancelled(true);
            }
        }
        if (cancelled && !ForwardingReceiveListener.isEnabledFor(player)) {
            if (!shotCounts.containsKey(player.getName()))
                shotCounts.put(player.getName(), 1);
            else {
                int currentNum = (Integer) shotCounts.get(player.getName());
                shotCounts.put(player.getName(), currentNum + 1);
                ForwardingReceiveListener.flag(player, strings[7], strings[2], strings[1], ((Integer) shotCounts.get(player.getName())).intValue(), this.settingsA.getInt(strings[0], true));
            }
        }
        else if (shotCounts.containsKey(player.getName())) {
            int currentNum = (Integer) shotCounts.get(player.getName());
            shotCounts.put(player.getName(), currentNum - 1);
            if (currentNum < 1)
                shotCounts.remove(player.getName());
        }
        lastShotTimes.put(player.getName(), System.nanoTime());
    }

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
