package ixveza;

import org.bukkit.entity.Player;

class TeleportTask implements Runnable {
    final ParticleUtil owner;

    private final Player p;
	private final PlayerState data;

	TeleportTask(ParticleUtil owner, Player p, PlayerState data) {
		this.owner = owner;
		this.p = p;
		this.data = data;
	}
	
	public void run() {
        owner.teleporting = true;
		p.teleport(data.lastBlockLocation);
        owner.teleporting = false;
	}

}
