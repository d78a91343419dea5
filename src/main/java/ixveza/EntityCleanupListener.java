/*
 * Forwards entity deaths, chunk unloads and player quits to the tracker manager, so its records
 * drop entities and players that go away.
 */
package ixveza;

import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.ChunkUnloadEvent;

class EntityCleanupListener implements Listener {
	final TrackerManager	manager;

	EntityCleanupListener(TrackerManager m) {
		manager = m;
	}

	@EventHandler
	public void onEntityDeath(EntityDeathEvent event) {
		// Deaths pass true and chunk unloads pass false to removeEntity, so the manager can tell
		// the two cases apart.
		manager.removeEntity(event.getEntity(), true);
	}

	@EventHandler
	public void onChunkUnload(ChunkUnloadEvent event) {
		for (Entity e : event.getChunk().getEntities()) {
			manager.removeEntity(e, false);
		}
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		manager.unregisterPlayer(event.getPlayer());
	}
}
