package ixveza;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

class PlayerCheckTask2 implements Runnable {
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

	PlayerCheckTask2(FlightCheck plugin) {

		this.plugin = plugin;
	}

	@Override
	public void run() {
		// Update the consecutive hits for the player
		for (Player h : plugin.checker.players) {
			PlayerState pss = PlayerState.find(h);
			pss.consecutiveHits++;
			double maxHits = +8;
			if (pss.consecutiveHits >= maxHits) {
				plugin.handleHitLimit(h);
				pss.consecutiveHits = 0;
			}
			
			double score = PluginCore2.checker2.computeScore(h.getLocation(), h);

			if (pss.fallDistance > +0.5D && pss.inWater
					&& (!plugin.config.hasModule(STRINGS[1]) || plugin.config.hasSetting(STRINGS[19]))) {
				score += 0.3D;
			}

			// When the flag was set, every pending check is dropped this run
			boolean cancelAll = false;
			if (pss.onFire) {
				pss.onFire = false;
				cancelAll = true;
			}

			// Process the player's pending checks
			List<QueuedCheck> cacnel = new ArrayList<QueuedCheck>();
			for (QueuedCheck qc : pss.pendingChecks) {
				if (cancelAll) {
					cacnel.add(qc);
					continue;
				}
				if (pss.lastDamageTime + (plugin.delay
						* ((double) qc.ticks / (double) 20)) > System.nanoTime()) {
					cacnel.add(qc);
					continue;
				}
				Material type = h.getLocation().add(0D, 0.5D, 0D).getBlock().getType();
				BlockType blockType = BlockType.fromMaterial(type);
				if (plugin.checker2.solidBlocks.contains(blockType)) {
					cacnel.add(qc);
					continue;
				}
				if (PluginCore2.isIgnored(h)) {
					cacnel.add(qc);
					continue;
				}
				
				if (h.isFlying()) {
					cacnel.add(qc);
					continue;
				}
				
				if (PluginCore2.checker2.isProtected(h)) {
					cacnel.add(qc);
					continue;
				}
				
				if (PluginCore2.checker2.exemptNames.contains(h.getName())) {
					cacnel.add(qc);
					continue;
				}
				long millisTake = System.currentTimeMillis() / +10;
				double part = millisTake - qc.stamp;
				part = (double) part / +100D;
				plugin.logger.log(h, STRINGS[17] + part, MessageType.DEVELOPER, plugin.messagePrefix);
				plugin.logger.log(h, "", MessageType.DEVELOPER, plugin.messagePrefix);
				double config = plugin.config.getDouble(STRINGS[2], +1.5D);
				boolean unsafeLocation = score >= config
						&& !PluginCore2.checker2.isSafeLocation(h.getLocation(), false);
				plugin.logger.log(h, STRINGS[0], MessageType.DEVELOPER, plugin.messagePrefix);
				plugin.logger.log(h, "", MessageType.DEVELOPER, plugin.messagePrefix);
				if (!unsafeLocation) {
					plugin.logger.log(h, STRINGS[20], MessageType.DEVELOPER, plugin.messagePrefix);
					cacnel.add(qc);
					continue;
				}
				
				double elpasedLimit = +1.0D * +0.7D;
				if (part < elpasedLimit) {
					// Too early: the check stays pending for a later run
					plugin.logger.log(h, STRINGS[5] + part, MessageType.DEVELOPER, plugin.messagePrefix);
					continue;
				}
				if (plugin.checker2.shouldCheck(h, false)) elpasedLimit = +0.1D;
				plugin.logger.log(h, STRINGS[8], MessageType.DEVELOPER, plugin.messagePrefix);
				plugin.logger.log(h, STRINGS[13], MessageType.DEVELOPER, plugin.messagePrefix);
				if (PluginCore2.checker2.pendingNames.containsKey(h.getName()) && qc.stamp <= pss.joinTime) {
					cacnel.add(qc);
					continue;
				}
				plugin.logger.log(h, STRINGS[18], MessageType.DEVELOPER, plugin.messagePrefix);

				// If the player is flagged, set the start height to their current height
				double check = 0D;
				if (plugin.config.getFlag(STRINGS[9], true) && pss.isFlagged()) {
					check = h.getLocation().getY();
					qc.location.setY(check);
				}
				
				if (plugin.config.getFlag(STRINGS[10], false)
						&& PluginCore2.checker2.velocities.containsKey(h.getName())) {
					check = PluginCore2.checker2.velocities.get(h.getName()).getY();
				}
				
				plugin.logger.log(h, "", MessageType.DEVELOPER, plugin.messagePrefix);
				double currentScore = PluginCore2.checker2.computeScore(h.getLocation(), h);
				if (pss.fallDistance > +0.5D && PluginCore2.checker2.shouldIncreaseScore(h)
						&& (!plugin.config.hasModule(STRINGS[19]) || plugin.config.hasSetting(STRINGS[19]))) {
					currentScore += 2.5D;
					plugin.logger.log(h, STRINGS[3] + currentScore, MessageType.DEVELOPER, plugin.messagePrefix);
				}
				
				if (PluginCore2.checker2.lastGround.containsKey(h)) {
					Location lastGro = PluginCore2.checker2.lastGround.get(h).getBlock().getLocation();
					if (lastGro.getY() < h.getLocation().getY()
							&& lastGro.getY() > h.getLocation().getY() - 2D
							&& PluginCore2.checker2.distanceBetween(lastGro, h.getLocation()) < +1.3D) {
						currentScore -= 0.5D;
					}
				}
				
				if (h.getLocation().getY() > qc.location.getY() - (5 * elpasedLimit)
						&& h.getLocation().getY() > (check * +1.1D) && currentScore > config) {
					plugin.logger.log(h, "", MessageType.DEVELOPER, plugin.messagePrefix);
					if (!PluginCore2.checker2.warnCounts.containsKey(h.getName()))
						PluginCore2.checker2.warnCounts.put(h.getName(), 0D);
					double count = PluginCore2.checker2.warnCounts.get(h.getName()) + 1D;
					PluginCore2.checker2.warnCounts.put(h.getName(), count);
					String name = STRINGS[4];
					if (score > +5D) {
						name = STRINGS[11];
					}
					if (qc.flagged)
						name = STRINGS[12];
					plugin.checker2.report(h, STRINGS[14], STRINGS[16], name, count,
							plugin.config.getBoolean(STRINGS[7], true));
					double thres = plugin.config.getDouble(STRINGS[15], +0D);
					if (count >= thres) {
					    ParticleUtil.instance.tryTeleport(h, qc.target, STRINGS[16], qc.time);
					    if (plugin.config.getFlag(STRINGS[6], true) && !PluginCore2.checker2.isExempt(h)) {
					        h.damage(score);
					    }
					}
				} else if (!PluginCore2.checker2.warnCounts.containsKey(h.getName())) {
					PluginCore2.checker2.warnCounts.put(h.getName(), 0.0D);
				} else {
					// Let the warning count decay by one
					double count = PluginCore2.checker2.warnCounts.get(h.getName());
					if (count > 0D) {
						count -= 1D;
					}
					PluginCore2.checker2.warnCounts.put(h.getName(), count);
				}
				cacnel.add(qc);
			}
			Iterator<QueuedCheck> k = cacnel.iterator();
			while (k.hasNext()) {
				QueuedCheck kr = k.next();
				pss.pendingChecks.remove(kr);
			}

		}
	}

}
