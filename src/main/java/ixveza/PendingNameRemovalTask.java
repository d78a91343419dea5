package ixveza;

import org.bukkit.entity.Player;

class PendingNameRemovalTask implements Runnable {
    final Checker2 owner;

    private final Player p;

    PendingNameRemovalTask(Checker2 checker, Player p) {
        owner = checker;
        this.p = p;
    }
	
	@Override
	public void run() {
        // Removal is by name, so any pending entry under that name is cleared.
        owner.pendingNames.remove(p.getName());
	}
}
