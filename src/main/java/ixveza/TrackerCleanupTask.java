package ixveza;

import java.util.Iterator;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Untracks or despawns each player's ready tracked entities depending on
 * whether they are active.
 */
class TrackerCleanupTask implements Runnable {
	final FlagProvider tracker;

	TrackerCleanupTask(FlagProvider flagProviderEntityTracker) {
		this.tracker = flagProviderEntityTracker;
	}

	@Override
	public void run() {
		boolean recv = FlagProvider.recvFlag();
		SendHub sendHub = Config.settings.sendHub;
		Iterator players = Config.settings.players.iterator();
		// without the flag the first hasNext check is skipped
		boolean checkPlayer = recv;
		while (!checkPlayer || players.hasNext()) {
			checkPlayer = true;
			Player player = (Player) players.next();
			PlayerState data = PlayerState.find(player);
			Iterator trackedEntities = data.itemCooldowns.keySet().iterator();
			boolean checkEntity = recv;
			while (!checkEntity || trackedEntities.hasNext()) {
				checkEntity = true;
				Entity entityTracked = (Entity) trackedEntities.next();
				TrackedEntity trackedItem = (TrackedEntity) data.itemCooldowns.get(entityTracked);
				if (recv && trackedItem == null) continue;
				boolean ready = trackedItem.ready;
				if (!recv) {
					if (!ready) break;
					checkEntity = false;
					continue;
				}
				if (!ready) continue;
				if (!trackedItem.active) {
					sendHub.untrack(player, entityTracked);
				} else {
					sendHub.despawn(player, entityTracked);
				}
			}
		}
	}
}
