/*
 * Bukkit task whose run removes the held player's name from PluginCore2.cooldowns; the
 * SessionScheduler passed in is kept as owner.
 */
package ixveza;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class PlayerSessionCleanupTask
extends BukkitRunnable {
    private final Player player;
    final SessionScheduler owner;

    PlayerSessionCleanupTask(SessionScheduler sessionScheduler, Player player) {
        this.owner = sessionScheduler;
        this.player = player;
    }

    @Override
    public void run() {
        PluginCore2.cooldowns.remove(this.player.getName());
    }
}
