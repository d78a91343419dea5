package ixveza;

import org.bukkit.entity.Player;

class RemoveEntryTask2 implements Runnable {
    final Checker2 owner;

    private final Player p;

    RemoveEntryTask2(Checker2 t, Player p) {
        owner = t;
        this.p = p;
    }
	
	@Override
	public void run() {
        owner.pendingNames.remove(p.getName());
	}
}
