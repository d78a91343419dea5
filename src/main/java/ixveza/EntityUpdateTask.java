/*
 * Calls updateEntity on the manager's protocol handle with the stored entity and list when the
 * task runs.
 */
package ixveza;

import java.util.List;

import org.bukkit.entity.Entity;

class EntityUpdateTask implements Runnable {
	final TrackerManager	owner;
	private final Entity	entity;
	private final List		entities;

	EntityUpdateTask(TrackerManager m, Entity e, List l) {
		owner = m;
		entity = e;
		entities = l;
	}

	@Override
	public void run() {
		TrackerManager.getProtocol(owner).updateEntity(entity, entities);
	}
}
