/*
 * Removes a player as a viewer of an entity on the tracker hub when run, so that removal can be
 * scheduled for later.
 */
package ixveza;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

class RegistryViewerRemoveTask implements Runnable {
	final TrackerHub	owner;
	private final Player	player;
	private final Entity	entity;

	RegistryViewerRemoveTask(TrackerHub r, Player p, Entity e) {
		owner = r;
		player = p;
		entity = e;
	}

	@Override
	public void run() {
		owner.removeViewer(player, entity);
	}
}
