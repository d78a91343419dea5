/*
 * Removes a player as a viewer of an entity on the tracker manager when run, so that removal can
 * be scheduled for later.
 */
package ixveza;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

class ViewerRemoveTask implements Runnable {
	final TrackerManager	owner;
	private final Player	player;
	private final Entity	entity;

	ViewerRemoveTask(TrackerManager m, Player p, Entity e) {
		owner = m;
		player = p;
		entity = e;
	}

	@Override
	public void run() {
		owner.removeViewer(player, entity);
	}
}
