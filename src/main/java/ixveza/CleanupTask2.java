package ixveza;

import org.bukkit.entity.Player;

class CleanupTask2 implements Runnable {
    final Checker2 owner;

    private final Player p;

    CleanupTask2(Checker2 t, Player p) {
        owner = t;
        this.p = p;
    }
	
	@Override
	public void run() {
        owner.lastSeen.remove(p.getName());
        owner.firstSeen.remove(p.getName());
        owner.cooldowns.remove(p.getName());
	}
}
