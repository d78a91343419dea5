/*
 * Runs once per call over every player in plugin.checker.players to decide whether each one is
 * rising or hovering when they should not be. It bumps a per-player hit counter, computes a base
 * score, then walks the player's queued checks, dropping exempt ones and keeping too-young ones
 * for a later run. For the remaining checks it compares height and score against thresholds. A
 * violation raises a shared per-name warning count, reports it, and may teleport and damage the
 * player; otherwise the count decays. Finished checks are removed only after the walk over the
 * pending list ends.
 */
package ixveza;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

class FlightCheckTask implements Runnable {
	final FlightCheck plugin;
	private static final String[] STRINGS;

	// The string table is stored encoded and decoded once when the class loads
	static {
		String[] decoded = new String[21];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = 3;
		int pos = -1;
		int key = 15;
		boolean lastPart = false;
		while (true) {
			pos++;
			decoded[count++] = decode(data.substring(pos, pos + chunkLength), key);
			pos += chunkLength;
			if (pos < length) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			length = data.length();
			chunkLength = 18;
			pos = -1;
			key = 85;
			lastPart = true;
		}
		STRINGS = decoded;
	}

	/**
	 * Each char is XORed with key XOR one of seven mask values, cycling by index, and the result
	 * is interned.
	 */
	private static String decode(String chunk, int key) {
		int[] mask = { 41, 95, 24, 57, 15, 87, 20 };
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	FlightCheckTask(FlightCheck plugin) {

		this.plugin = plugin;
	}

	@Override
	public void run() {
		// Update the consecutive hits for the player
		for (Player player : plugin.checker.players) {
			PlayerState state = PlayerState.find(player);
			state.consecutiveHits++;
			// The counter rises once per run for every listed player, so on the eighth run
			// handleHitLimit fires and the count restarts from zero.
			double maxHits = 8;
			if (state.consecutiveHits >= maxHits) {
				plugin.handleHitLimit(player);
				state.consecutiveHits = 0;
			}
			
			double score = PluginCore2.checker2.computeScore(player.getLocation(), player);

			if (state.fallDistance > 0.5D && state.inWater
					&& (!plugin.config.hasModule(STRINGS[1]) || plugin.config.hasSetting(STRINGS[19]))) {
				score += 0.3D;
			}

			// When the flag was set, every pending check is dropped this run
			boolean cancelAll = false;
			// Clearing the flag here means it cancels pending checks for one run only.
			if (state.onFire) {
				state.onFire = false;
				cancelAll = true;
			}

			// Process the player's pending checks
			List<QueuedCheck> done = new ArrayList<QueuedCheck>();
			for (QueuedCheck queued : state.pendingChecks) {
				if (cancelAll) {
					done.add(queued);
					continue;
				}
				// ticks/20 scales the delay, so 40 ticks doubles it; while lastDamageTime plus
				// that span is still ahead of nanoTime, the check is discarded.
				if (state.lastDamageTime + (plugin.delay
						* ((double) queued.ticks / (double) 20)) > System.nanoTime()) {
					done.add(queued);
					continue;
				}
				Material type = player.getLocation().add(0D, 0.5D, 0D).getBlock().getType();
				BlockType blockType = BlockType.fromMaterial(type);
				if (plugin.checker2.solidBlocks.contains(blockType)) {
					done.add(queued);
					continue;
				}
				if (PluginCore2.isIgnored(player)) {
					done.add(queued);
					continue;
				}
				
				if (player.isFlying()) {
					done.add(queued);
					continue;
				}
				
				if (PluginCore2.checker2.isProtected(player)) {
					done.add(queued);
					continue;
				}
				
				if (PluginCore2.checker2.exemptNames.contains(player.getName())) {
					done.add(queued);
					continue;
				}
				// Elapsed is (now − stamp)/100 in millisecond/10 units, so a difference of 85
				// gives 0.85, which passes the 0.7 limit, while 50 gives 0.5 and the check is
				// kept.
				long now = System.currentTimeMillis() / 10;
				double elapsed = now - queued.stamp;
				elapsed = elapsed / 100D;
				plugin.logger.log(player, STRINGS[17] + elapsed, MessageType.DEVELOPER, plugin.messagePrefix);
				plugin.logger.log(player, "", MessageType.DEVELOPER, plugin.messagePrefix);
				double minScore = plugin.config.getDouble(STRINGS[2], 1.5D);
				// Uses the base score from the start of the run, not the rescored value computed
				// further down.
				boolean unsafeLocation = score >= minScore
						&& !PluginCore2.checker2.isSafeLocation(player.getLocation(), false);
				plugin.logger.log(player, STRINGS[0], MessageType.DEVELOPER, plugin.messagePrefix);
				plugin.logger.log(player, "", MessageType.DEVELOPER, plugin.messagePrefix);
				if (!unsafeLocation) {
					plugin.logger.log(player, STRINGS[20], MessageType.DEVELOPER, plugin.messagePrefix);
					done.add(queued);
					continue;
				}
				
				double elapsedLimit = 1.0D * 0.7D;
				if (elapsed < elapsedLimit) {
					// Too early: the check stays pending for a later run
					plugin.logger.log(player, STRINGS[5] + elapsed, MessageType.DEVELOPER, plugin.messagePrefix);
					continue;
				}
				// Only the height tolerance below changes: 5 × 0.7 allows 3.5 blocks, while 5 ×
				// 0.1 allows 0.5.
				if (plugin.checker2.shouldCheck(player, false)) elapsedLimit = 0.1D;
				plugin.logger.log(player, STRINGS[8], MessageType.DEVELOPER, plugin.messagePrefix);
				plugin.logger.log(player, STRINGS[13], MessageType.DEVELOPER, plugin.messagePrefix);
				// Drops a check queued at or before the player's recorded join time while the name
				// is pending.
				if (PluginCore2.checker2.pendingNames.containsKey(player.getName()) && queued.stamp <= state.joinTime) {
					done.add(queued);
					continue;
				}
				plugin.logger.log(player, STRINGS[18], MessageType.DEVELOPER, plugin.messagePrefix);

				// If the player is flagged, set the start height to their current height
				double startHeight = 0D;
				// When both options apply, the velocity height below overwrites this value; with
				// neither, startHeight stays 0.
				if (plugin.config.getFlag(STRINGS[9], true) && state.isFlagged()) {
					startHeight = player.getLocation().getY();
					queued.location.setY(startHeight);
				}
				
				if (plugin.config.getFlag(STRINGS[10], false)
						&& PluginCore2.checker2.velocities.containsKey(player.getName())) {
					startHeight = PluginCore2.checker2.velocities.get(player.getName()).getY();
				}
				
				plugin.logger.log(player, "", MessageType.DEVELOPER, plugin.messagePrefix);
				double currentScore = PluginCore2.checker2.computeScore(player.getLocation(), player);
				if (state.fallDistance > 0.5D && PluginCore2.checker2.shouldIncreaseScore(player)
						&& (!plugin.config.hasModule(STRINGS[19]) || plugin.config.hasSetting(STRINGS[19]))) {
					currentScore += 2.5D;
					plugin.logger.log(player, STRINGS[3] + currentScore, MessageType.DEVELOPER, plugin.messagePrefix);
				}
				
				// A last ground block just below the player, under 2 blocks lower and less than
				// 1.3 away, lowers the score by 0.5.
				if (PluginCore2.checker2.lastGround.containsKey(player)) {
					Location lastGround = PluginCore2.checker2.lastGround.get(player).getBlock().getLocation();
					if (lastGround.getY() < player.getLocation().getY()
							&& lastGround.getY() > player.getLocation().getY() - 2D
							&& PluginCore2.checker2.distanceBetween(lastGround, player.getLocation()) < 1.3D) {
						currentScore -= 0.5D;
					}
				}
				
				// Example: with a queued Y of 70 and a 3.5 tolerance, the player must be above
				// 66.5, above 1.1 × startHeight, and scored over minScore.
				if (player.getLocation().getY() > queued.location.getY() - (5 * elapsedLimit)
						&& player.getLocation().getY() > (startHeight * 1.1D) && currentScore > minScore) {
					plugin.logger.log(player, "", MessageType.DEVELOPER, plugin.messagePrefix);
					if (!PluginCore2.checker2.warnCounts.containsKey(player.getName()))
						PluginCore2.checker2.warnCounts.put(player.getName(), 0D);
					double count = PluginCore2.checker2.warnCounts.get(player.getName()) + 1D;
					PluginCore2.checker2.warnCounts.put(player.getName(), count);
					// A flagged queued check takes precedence over the high-score name.
					String name = STRINGS[4];
					if (score > 5D) {
						name = STRINGS[11];
					}
					if (queued.flagged)
						name = STRINGS[12];
					plugin.checker2.report(player, STRINGS[14], STRINGS[16], name, count,
							plugin.config.getBoolean(STRINGS[7], true));
					// The count is at least 1 here, so with the default threshold of 0 every
					// violation teleports the player.
					double threshold = plugin.config.getDouble(STRINGS[15], 0D);
					if (count >= threshold) {
					    ParticleUtil.instance.tryTeleport(player, queued.target, STRINGS[16], queued.time);
					    if (plugin.config.getFlag(STRINGS[6], true) && !PluginCore2.checker2.isExempt(player)) {
					        // The damage dealt equals the base score.
					        player.damage(score);
					    }
					}
				} else if (!PluginCore2.checker2.warnCounts.containsKey(player.getName())) {
					PluginCore2.checker2.warnCounts.put(player.getName(), 0.0D);
				} else {
					// Let the warning count decay by one
					double count = PluginCore2.checker2.warnCounts.get(player.getName());
					// Counts only move by whole steps, so the floor keeps them from going below
					// zero.
					if (count > 0D) {
						count -= 1D;
					}
					PluginCore2.checker2.warnCounts.put(player.getName(), count);
				}
				done.add(queued);
			}
			// Removal waits until here because removing inside the for-each would modify
			// pendingChecks while it is being iterated.
			Iterator<QueuedCheck> iterator = done.iterator();
			while (iterator.hasNext()) {
				QueuedCheck finished = iterator.next();
				state.pendingChecks.remove(finished);
			}

		}
	}

}
