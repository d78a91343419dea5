package ixveza;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class UnregisterPlayerTaskB extends BukkitRunnable {
    final SpellCastListener manager;
    private final Player player;

    UnregisterPlayerTaskB(SpellCastListener manager, Player player) {
        this.manager = manager;
        this.player = player;
    }

    @Override
    public void run() {
        PluginCore2.trackedPlayers.remove(player.getName());
    }
}
