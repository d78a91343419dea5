/*
 * Checks players for landing from a fall without taking fall damage, and hooks block interactions
 * into per-player history arrays. Each processed move first gathers exemptions, then tracks the
 * highest Y since the last reset in state.breakSpeed and raises the player's fall distance when it
 * lags behind. On landing it damages the player, cancels the move or shows an effect, and keeps a
 * per-name violation count in BowUtils.counts. Config keys and other texts come from the strings
 * table built in the static block.
 */
package ixveza;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

public class NoFallCheck extends BaseAbility implements Listener {
    /**
     * Registers this object as an event listener and stores it in the static instance, so the last
     * constructed check is the one reachable there.
     */
    public NoFallCheck(String name, String title) {
        super(AbilityType.NoFall, name, title, strings[9]);
        super.registerListener(this);
        instance = this;
    }

    @Override
    public void init() {

    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e) {
        // The player is added before the enabled check, so players are tracked even while the
        // check is off; the contains test keeps out duplicates.
        if (!config.players.contains(e.getPlayer())) {
            config.players.add(e.getPlayer());
        }
        if (!ConfigSettings.isSet(strings[10])) {
            return;
        }
        PlayerState state = PlayerState.find(e.getPlayer());
        Vector ac = e.getTo().toVector();
        // Only moves more than about 0.53 blocks (squared distance 0.28) from the last processed
        // position go on; a 0.5 block step gives 0.25 and is skipped.
        if (!(ac.distanceSquared(state.acceleration) > 0.28)) {
            return;
        }
        state.acceleration = ac;

        // Every condition is evaluated; any of them exempts the player from this check
        boolean exempt = false;
        if (ConfigSettings.getBoolean(strings[1], true)) {
            if (PluginCore2.playerData.entries.containsKey(e.getPlayer().getName())) {
                ActiveTask task = (ActiveTask) PluginCore2.playerData.entries.get(e.getPlayer().getName());
                // Exempts a player who is closer to the active task's origin than its threshold.
                if (PluginCore2.playerData.computeDistance(e.getPlayer().getLocation(), task.origin) - task.getThreshold() < 0) {
                    exempt = true;
                }
            }
            if (state.isFlagged()) {
                exempt = true;
            }
        }
        if (e.getPlayer().isFlying()) {
            BowUtils.flyingLocations.put(e.getPlayer(), e.getPlayer().getLocation().add(0, -1, 0));
            exempt = true;
        }
        // Exempts moves within twice the delay of the last teleport, both measured on the
        // System.nanoTime scale.
        if (state.lastTeleport + delay * 2L > System.nanoTime()) {
            exempt = true;
        }
        if (BowUtils.cooldowns.containsKey(e.getPlayer().getName()) && BowUtils.now() <= (Long) BowUtils.cooldowns.get(e.getPlayer().getName())) {
            exempt = true;
        }
        if (BowUtils.isAllowed(e.getPlayer(), false)) {
            exempt = true;
        }
        if (BowUtils.isInLiquid(e.getPlayer())) {
            exempt = true;
        }
        if (BowUtils.isOnIce(e.getPlayer())) {
            exempt = true;
        }
        if (e.getPlayer().getLocation().getBlock().getType().isSolid()) {
            exempt = true;
        }
        if (PluginCore2.isBypassed(e.getPlayer())) {
            exempt = true;
        }
        for (PotionEffect p : e.getPlayer().getActivePotionEffects()) {
            if (p.getType().getName().equals(strings[8]))
                exempt = true;
        }
        if (BowUtils.isStuck(e.getPlayer())) {
            exempt = true;
        }
        // Resetting the peak to the current Y makes a fall after the exemption be measured from
        // here.
        if (exempt) {
            state.breakSpeed = e.getPlayer().getLocation().getY();
            return;
        }

        double damage = BowUtils.getDamage(e.getPlayer().getLocation(), e.getPlayer());
        // Climbing, swimming or a destination above the stored peak resets the peak to the current
        // Y.
        if (BowUtils.isClimbing(e.getPlayer()) || BowUtils.isSwimming(e.getPlayer()) || ac.getY() > state.breakSpeed) {
            state.breakSpeed = e.getPlayer().getLocation().getY();
            state.lastSpeed = 0;
        } else {
            // With a peak of 70 and a current Y of 64 the fall height is 6.
            double fallHeight = state.breakSpeed - e.getPlayer().getLocation().getY();
            state.lastSpeed = fallHeight;
            boolean blockEquals = state.lastBreak != null && state.lastBreak.equals(e.getPlayer().getLocation().add(0, -1, 0));
            // The server's fall distance is raised only when the measured height exceeds it by
            // more than 0.1, and a follow-up MoveCheckTask runs after the configured delay.
            if (fallHeight > e.getPlayer().getFallDistance() + .1 && !blockEquals && e.getPlayer().getLocation().getY() > 0) {
                e.getPlayer().setFallDistance((float) fallHeight);
                Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(PluginCore2.plugin, new MoveCheckTask(this, e.getPlayer(), state, e), ConfigSettings.getLong(strings[7], true));
            }
        }
        // This is computed again for the landing test, because the earlier value exists only
        // inside the else branch.
        boolean blockEquals = state.lastBreak != null && state.lastBreak.equals(e.getPlayer().getLocation().add(0, -1, 0));
        if (e.getPlayer().isOnGround() && !blockEquals) {
            if (BowUtils.isClimbing(e.getPlayer()))
                return;
            if (BowUtils.isInLiquid(e.getPlayer()))
                return;
            if (BowUtils.isBlocked(e.getPlayer()))
                return;
            // Landings whose computed damage is 1.0 or less are ignored.
            if (!(damage > 1.0d))
                return;
            if (ConfigSettings.getLong(strings[2], true) > 0) {
                // The configured delay is scaled by 20 and divided by the tick rate; a value of 3
                // with a tick rate of 20 gives 3 ticks.
                Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(PluginCore2.plugin, new RiptideMoveTask(this, state, e.getPlayer(), damage, e), (long) (ConfigSettings.getLong(strings[2], true) * 20L / PluginCore2.tickRate));
                return;
            }
            if (ConfigSettings.isSet(strings[6])) {
                if (!BowUtils.isBlocked(e.getPlayer())) {
                    // Damage is at least 5: 2.5 becomes 5, while 8 stays 8.
                    double dmg = damage;
                    if (damage < 5)
                        dmg = 5;
                    e.getPlayer().damage(dmg);
                }
            }
            // Either an effect is shown one block above the snapped location, or the move is
            // cancelled.
            if (ConfigSettings.isSet(strings[3])) {
                BowUtils.showEffect(e.getPlayer(), BowUtils.snapToBlock(e.getPlayer().getLocation()).add(0, 1, 0), strings[11], true);
            } else {
                e.setCancelled(true);
            }
            if (BowUtils.counts.containsKey(e.getPlayer().getName())) {
                // Counts are stored as boxed Doubles; each landing adds 1 and passes the new total
                // and the configured limit to notifyLimit.
                double currentTries = (Double) BowUtils.counts.get(e.getPlayer().getName()) + 1.0;
                BowUtils.counts.put(e.getPlayer().getName(), currentTries);
                BowUtils.notifyLimit(e.getPlayer(), strings[4], strings[5], strings[5], currentTries, ConfigSettings.getDouble(strings[0], true));
                return;
            }
            BowUtils.counts.put(e.getPlayer().getName(), 1.0);
            return;
        }
        // Slowly decay the violation count while the player is not landing
        if (BowUtils.counts.containsKey(e.getPlayer().getName())) {
            // Each processed move lowers the count by 0.1, but a result at or below zero is not
            // stored, so the count never reaches zero this way.
            double currentTries = (Double) BowUtils.counts.get(e.getPlayer().getName()) - 0.1;
            if (currentTries > 0) {
                BowUtils.counts.put(e.getPlayer().getName(), currentTries);
            }
            return;
        }
        BowUtils.counts.put(e.getPlayer().getName(), 0.0);
    }

    public static NoFallCheck instance;
    /**
     * The fixed slot in the per-player history arrays written by onInteract; each array must have
     * more than four entries.
     */
    int index = 4;

    @Override
    public void onInteract(Player p, Location clickedLoc, boolean isRightClick) {
        PlayerState state = PlayerState.find(p);
        // The location and ground flag are always written, while the sneak flag is set only for
        // right clicks.
        state.pastLocations[index] = clickedLoc;
        state.onGroundHistory[index] = true;
        if (!isRightClick)
            return;
        state.sneakHistory[index] = true;
    }

    @Override
    public void onJoin(Player p) {

    }

    @Override
    public void onDisable() {
        // Only the move event handler list is unregistered.
        PlayerMoveEvent.getHandlerList().unregister(this);
    }

    private static final String[] strings;

    // Decodes the string table: two encoded blocks, each split into length-prefixed chunks
    static {
        String[] strArray = new String[12];
        int stringCount = 0;
        String encryptedData = "";
        int dataLength = encryptedData.length();
        char chunkLength = 16;
        int index = -1;
        int xorKey = 67;
        boolean secondPart = false;
        while (true) {
            // The index starts at -1 and is pre-incremented, so each chunk begins just after its
            // length character.
            char[] decryptedChunk = encryptedData.substring(++index, index + chunkLength).toCharArray();
            int i = 0;
            do {
                // Each character is XORed with the block key combined with one of seven constants
                // chosen by its position modulo 7.
                decryptedChunk[i] = (char) (decryptedChunk[i] ^ (xorKey ^ (i % 7 != 0 ? i % 7 != 1 ? i % 7 != 2 ? i % 7 != 3 ? i % 7 != 4 ? i % 7 != 5 ? 9 : 75 : 111 : 20 : 59 : 19 : 70)));
                i++;
            } while (i < decryptedChunk.length);
            String decryptedString = new String(decryptedChunk).intern();
            strArray[stringCount++] = decryptedString;
            index += chunkLength;
            if (index < dataLength) {
                // The character after a chunk gives the length of the next chunk.
                chunkLength = encryptedData.charAt(index);
                continue;
            }
            // Once the second block is used up the loop ends; otherwise the second block is loaded
            // with its own chunk length and key.
            if (secondPart) {
                break;
            }
            encryptedData = "";
            dataLength = encryptedData.length();
            chunkLength = 14;
            index = -1;
            xorKey = 48;
            secondPart = true;
        }
        strings = strArray;
    }
}
