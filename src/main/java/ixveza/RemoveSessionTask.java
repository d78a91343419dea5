package ixveza;

import org.bukkit.entity.Player;

class RemoveSessionTask implements Runnable {
    final Checker2 owner;

    private final Player p;

    RemoveSessionTask(Checker2 checker, Player p) {
        owner = checker;
        this.p = p;
    }
	
	@Override
	public void run() {
        owner.sessions.remove(p);
	}
}
