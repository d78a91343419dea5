/*
 * Bukkit task that, when run, removes the held player's name from PluginCore2.cooldowns; it keeps
 * the CleanupScheduler passed in as owner.
 */
package ixveza;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class RecentPlayerCleanupTask
extends BukkitRunnable {
    private final Player player;
    final CleanupScheduler owner;

    RecentPlayerCleanupTask(CleanupScheduler cleanupScheduler, Player player) {
        this.owner = cleanupScheduler;
        this.player = player;
    }

    @Override
    public void run() {
        PluginCore2.cooldowns.remove(this.player.getName());
    }
}
