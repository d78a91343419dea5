package ixveza;

import org.bukkit.entity.Player;

/**
 * Removes every per-name record for one player. The maps are keyed by name, not by the Player
 * object.
 */
class LastSeenCleanupTask implements Runnable {
    final Checker2 owner;

    private final Player p;

    LastSeenCleanupTask(Checker2 checker, Player p) {
        owner = checker;
        this.p = p;
    }
	
	@Override
	public void run() {
        owner.lastSeen.remove(p.getName());
        owner.firstSeen.remove(p.getName());
        owner.cooldowns.remove(p.getName());
	}
}
