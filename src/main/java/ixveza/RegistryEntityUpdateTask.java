/*
 * Calls updateEntity on the tracker hub's protocol handle with the stored entity and list when the
 * task runs.
 */
package ixveza;

import java.util.List;

import org.bukkit.entity.Entity;

class RegistryEntityUpdateTask implements Runnable {
	final TrackerHub	owner;
	private final Entity	entity;
	private final List		entities;

	RegistryEntityUpdateTask(TrackerHub r, Entity e, List l) {
		owner = r;
		entity = e;
		entities = l;
	}

	@Override
	public void run() {
		TrackerHub.getProtocol(owner).updateEntity(entity, entities);
	}
}
