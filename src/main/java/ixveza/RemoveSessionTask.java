package ixveza;

import org.bukkit.entity.Player;

class RemoveSessionTask implements Runnable {
    final Checker2 owner;

    private final Player p;

    RemoveSessionTask(Checker2 t, Player p) {
        owner = t;
        this.p = p;
    }
	
	@Override
	public void run() {
        owner.sessions.remove(p);
	}
}
