/*
 * Bukkit task that removes the held player's name from PluginCore2.cooldowns when it runs, and
 * keeps the SpellCastListener passed in as owner.
 */
package ixveza;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class PlayerMarkCleanupTask
extends BukkitRunnable {
    private final Player player;
    final SpellCastListener owner;

    PlayerMarkCleanupTask(SpellCastListener spellCastListener, Player player) {
        this.owner = spellCastListener;
        this.player = player;
    }

    @Override
    public void run() {
        PluginCore2.cooldowns.remove(this.player.getName());
    }
}
