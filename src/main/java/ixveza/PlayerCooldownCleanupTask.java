/*
 * Bukkit task that, when run, drops the held player's name from the shared PluginCore2.cooldowns;
 * it keeps the CooldownScheduler passed in as owner.
 */
package ixveza;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class PlayerCooldownCleanupTask
extends BukkitRunnable {
    private final Player player;
    final CooldownScheduler owner;

    PlayerCooldownCleanupTask(CooldownScheduler cooldownScheduler, Player player) {
        this.owner = cooldownScheduler;
        this.player = player;
    }

    @Override
    public void run() {
        PluginCore2.cooldowns.remove(this.player.getName());
    }
}
