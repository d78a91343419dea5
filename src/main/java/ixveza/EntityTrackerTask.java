package ixveza;

import java.util.Iterator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * Reloads the tracker settings from the config and updates the tracked
 * entities near each player, dropping those that are no longer nearby.
 */
class EntityTrackerTask implements Runnable {
	final FlagProvider tracker;

	EntityTrackerTask(FlagProvider flagProviderEntityTracker) {
		this.tracker = flagProviderEntityTracker;
	}

	@Override
	public void run() {
		boolean send = FlagProvider.sendFlag();
		int limit = this.tracker.config.getBoolean2(strings[4], true) ? 1 : 0;
		if (!send) {
			if (limit == 0) return;
			this.tracker.alertQueue = this.tracker.config.getInt(strings[5], 0);
			this.tracker.reach = this.tracker.config.getInt(strings[2], 0);
			this.tracker.pitchSamples = this.tracker.config.getInt(strings[1], 4);
			this.tracker.viewDistance = this.tracker.config.getInt(strings[3], 5);
			this.tracker.enabled = this.tracker.config.getBoolean2(strings[0], false);
			if (this.tracker.viewDistance < 0) this.tracker.viewDistance = Bukkit.getViewDistance();
			limit = this.tracker.viewDistance;
		}
		if (limit > Bukkit.getViewDistance()) this.tracker.viewDistance = Bukkit.getViewDistance();
		this.tracker.viewDistance += 2;

		Iterator players = Config.settings.players.iterator();
		// the flag skips the first hasNext check
		boolean checkPlayer = !send;
		while (!checkPlayer || players.hasNext()) {
			checkPlayer = true;
			Player player = (Player) players.next();
			PlayerState data = PlayerState.find(player);
			int rangeX = this.tracker.rangeX;
			List<Entity> entities = player.getNearbyEntities(rangeX, this.tracker.rangeY, rangeX);
			Iterator nearby = entities.iterator();
			boolean checkEntity = !send;
			while (true) {
				if (checkEntity && !nearby.hasNext()) {
					nearby = data.itemCooldowns.keySet().iterator();
					if (send) continue;
					// untrack entities that are no longer nearby
					while (nearby.hasNext()) {
						Entity tracked = (Entity) nearby.next();
						if (!entities.contains(tracked)) {
							Config.settings.sendHub.untrack(player, tracked);
							data.itemCooldowns.remove(tracked);
						}
					}
					break;
				}
				checkEntity = true;
				Entity entity = (Entity) nearby.next();
				if (!send && !data.itemCooldowns.containsKey(entity)) {
					this.tracker.track(entity, data);
					continue;
				}
				TrackedEntity trackedItem = (TrackedEntity) data.itemCooldowns.get(entity);
				if (!entity.isValid() && !send) continue;
				if (!send && trackedItem == null) {
					trackedItem = this.tracker.track(entity, data);
					data.itemCooldowns.put(entity, trackedItem);
				}
				trackedItem.setOrigin(entity.getLocation());
				if (!send) {
					if (entity instanceof LivingEntity) trackedItem.setTarget(((LivingEntity) entity).getEyeLocation());
					trackedItem.silent = entity.isDead();
					trackedItem.invulnerable = this.tracker.flagProvider.isFlagged(entity);
				}
				trackedItem.paused = entity.getCustomName() != null;
				trackedItem.world = entity.getWorld();
			}
		}
	}

	private static final String[] strings;

	// Decodes the obfuscated strings; each part is prefixed by its length
	static {
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int partLength = 17;
		int pos = -1;
		int key = 47;
		boolean lastGroup = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 120;
					break;
				case 1:
					mask = 108;
					break;
				case 2:
					mask = 39;
					break;
				case 3:
					mask = 116;
					break;
				case 4:
					mask = 105;
					break;
				case 5:
					mask = 22;
					break;
				default:
					mask = 29;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < length) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastGroup) break;
			packed = "";
			length = packed.length();
			partLength = 11;
			pos = -1;
			key = 18;
			lastGroup = true;
		}
		strings = decoded;
	}
}
