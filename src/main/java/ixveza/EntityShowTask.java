package ixveza;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Untracks an entity for a player
 */
class EntityShowTask implements Runnable {
	final FlagProvider tracker;
	private final Player player;
	private final Entity entity;

	/**
	 * Constructor
	 * @param entityTrackerTask tracker
	 * @param player player to untrack the entity for
	 * @param entity entity to untrack
	 */
	EntityShowTask(FlagProvider entityTrackerTask, Player player, Entity entity) {
		this.tracker = entityTrackerTask;
		this.player = player;
		this.entity = entity;
	}

	@Override
	public void run() {
		Config.settings.sendHub.untrack(player, this.entity);
	}
}
