/*
 * Periodically checks each tracked online player's vertical movement against an allowed rise and
 * fall, and pulls players back when a move exceeds it. run is gated by a config flag and by the
 * plugin's tick counter, then compares each player's current Y with the location stored in
 * playerLocations on the previous pass. Many exemption conditions refresh that stored location and
 * skip the player for the pass. Otherwise the allowed change is built from config limits, jump
 * effects, extra height, boosts and elapsed time. Violations raise a per-player level that is
 * reported, and clean moves let it decay.
 */
package ixveza;

import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

class MovementCheck implements Runnable {

	/**
	 * Keyed by player name; holds the last accepted or reset location, used as the starting point
	 * on the next pass.
	 */
	HashMap playerLocations;
	/**
	 * Per-name level: set to 1.0 on a first violation, raised by 1 on later ones, lowered by 0.05
	 * per clean pass, and removed once below zero.
	 */
	HashMap violationLevels;
	/**
	 * Per-name time of the previous pass, compared with plugin.lastEventTimes to skip players who
	 * had an event since then.
	 */
	HashMap timestamps;
	final Checker2 plugin;
	/**
	 * Filled by the static initializer; entries serve as config keys and report texts.
	 */
	private static final String[] strings;

	MovementCheck(Checker2 checker)
	{
		plugin = checker;
		playerLocations = new HashMap();
		violationLevels = new HashMap();
		timestamps = new HashMap();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void run()
	{
		if(!plugin.config.getBoolean(strings[7]))
		{
			return;
		}
		// The pass runs only once plugin.checkTicks reaches the configured interval (default 6);
		// the counter is zeroed here so the next pass waits a full interval again.
		int interval = plugin.config.getInt(strings[4], 6);
		double intervalTicks = interval;
		if(plugin.checkTicks < intervalTicks)
		{
			return;
		}
		plugin.checkTicks = 0;

		Iterator iterator = plugin.tracker.players.iterator();
		while(iterator.hasNext())
		{
			Player player = (Player)iterator.next();
			if(!player.isOnline())
			{
				continue;
			}
			PlayerState state = PlayerState.find(player);
			// Milliseconds since the last pass, scaled so the default interval yields 1.0 per 300
			// ms: 600 ms at interval 6 gives 2.0, and at interval 12 the divisor becomes 600. The
			// time is refreshed before the exemption checks, so exempt players also get it
			// updated.
			double elapsed = (System.currentTimeMillis() - state.lastPlaceTime) / (300.0D * (intervalTicks / 6.0D));
			state.lastPlaceTime = System.currentTimeMillis();
			if(plugin.exemptPlayers.contains(player.getName()))
			{
				continue;
			}
			// Seeding on first sight means from is never null below.
			if(!playerLocations.containsKey(player.getName()))
			{
				playerLocations.put(player.getName(), player.getLocation());
			}
			Location from = (Location)playerLocations.get(player.getName());
			Location current = player.getLocation();
			double fromY = from.getY();
			double toY = current.getY();

			// Any exemption below resets the stored location and skips this player for this run
			boolean skip = false;
			if(player.isFlying())
			{
				skip = true;
				playerLocations.put(player.getName(), player.getLocation());
			}
			// Skips once when the exempt tick is newer than the last recorded drop tick, then
			// syncs the drop tick so the skip does not repeat.
			if(state.lastExemptTick > state.lastDropTime)
			{
				state.lastDropTime = plugin.currentTick();
				skip = true;
				playerLocations.put(player.getName(), player.getLocation());
			}
			// Skips if the last event happened within two ticks' worth of nanoseconds.
			if(state.lastEventNanos + plugin.tickNanos * 2L > System.nanoTime())
			{
				skip = true;
				playerLocations.put(player.getName(), player.getLocation());
			}
			if(plugin.hasMovementBypass(player) || plugin.hasExtendedJump(player))
			{
				playerLocations.put(player.getName(), player.getLocation());
				skip = true;
			}
			if(player.getGameMode().getValue() == 3)
			{
				playerLocations.put(player.getName(), player.getLocation());
				skip = true;
			}
			// The reset mark is consumed here, but the stored location is left as it was.
			if(plugin.resetPlayers.contains(player.getName()))
			{
				plugin.resetPlayers.remove(player.getName());
				skip = true;
			}
			if(!timestamps.containsKey(player.getName()))
			{
				playerLocations.put(player.getName(), player.getLocation());
				timestamps.put(player.getName(), plugin.currentTime());
			}
			// Compares against the previous pass's timestamp, because timestamps is only
			// overwritten after this check.
			if(plugin.lastEventTimes.containsKey(player.getName()))
			{
				long lastCheck = (Long)timestamps.get(player.getName());
				long lastEvent = (Long)plugin.lastEventTimes.get(player.getName());
				if(lastCheck <= lastEvent)
				{
					playerLocations.put(player.getName(), player.getLocation());
					skip = true;
				}
			}
			if(PluginCore2.isFirewallBypass(player))
			{
				// Raising the stored point by 5 lowers the next deltaY by 5, which leaves headroom
				// for a rise; launched players get 8.
				playerLocations.put(player.getName(), player.getLocation().add(0.0D, 5.0D, 0.0D));
				skip = true;
			}
			boolean launched = plugin.isLaunched(player);
			if(launched)
			{
				playerLocations.put(player.getName(), player.getLocation().add(0.0D, 8.0D, 0.0D));
				skip = true;
			}
			timestamps.put(player.getName(), plugin.currentTime());
			player.getLocation();
			if(plugin.isExempt(state.session))
			{
				skip = true;
				playerLocations.put(player.getName(), player.getLocation());
			}

			double boost = 0.0D;
			try
			{
				// A missing entry unboxes null and throws, so boost stays 0.
				boost = (Double)plugin.velocityBoosts.get(player.getName());
			}
			catch(Exception exception) { }
			// The boost read above still applies this pass; the entry is dropped only once
			// vertical velocity falls below 0.1.
			if(player.getVelocity().getY() < 0.1D)
			{
				if(plugin.velocityBoosts.containsKey(player.getName()))
				{
					plugin.velocityBoosts.remove(player.getName());
				}
			}

			// hasPickedUp forces a pull-back below, so it is cleared for skipped players to avoid
			// acting on it later.
			if(skip)
			{
				state.hasPickedUp = false;
				state.hasDropped = true;
			} else
			{
				state.hasDropped = false;
			}
			if(skip)
			{
				continue;
			}

			state.lastDropTime = plugin.currentTick();
			double deltaY = toY - fromY;
			// dropSpeed, which carries the jump allowance, resets only when the player is on the
			// ground and moving down.
			if(plugin.isOnGround(player, player.getLocation(), plugin.groundMargin) && deltaY < 0.0D)
			{
				state.dropSpeed = 0.0D;
			}

			double jumpBoost = 0.0D;
			double jumpAllowance = 0.0D;
			Iterator effects = player.getActivePotionEffects().iterator();
			while(effects.hasNext())
			{
				PotionEffect effect = (PotionEffect)effects.next();
				if(!effect.getType().equals(PotionEffectType.JUMP))
				{
					continue;
				}
				// The amplifier is raised to at least 1, and the last jump effect found wins.
				jumpBoost = effect.getAmplifier();
				if(jumpBoost < 1.0D)
				{
					jumpBoost = 1.0D;
				}
			}

			if(jumpBoost > state.dropSpeed)
			{
				state.dropSpeed = jumpBoost;
			}
			jumpAllowance = state.dropSpeed;
			int extraHeight = plugin.getExtraHeight(player);
			// Only height beyond 5 counts: 7 adds 2, and 3 adds nothing.
			extraHeight -= 5;
			if(extraHeight < 0)
			{
				extraHeight = 0;
			}
			jumpAllowance += extraHeight;

			double lastVelocityY = 0.0D;
			if(plugin.lastVelocities.containsKey(player.getName()))
			{
				lastVelocityY = ((Vector)plugin.lastVelocities.get(player.getName())).getY();
			}
			double maxRise = plugin.config.getDouble(strings[2], true);
			double maxFall = plugin.config.getDouble(strings[8], 10.0D, true);

			if(launched || plugin.isBoosted(player))
			{
				state.applyBoost();
				if(launched)
				{
					state.boostLevel = 3;
					state.boostActive = true;
				}
			} else if(state.isBoostExpired())
			{
				state.boostActive = false;
			}
			// Above level 2, an active boost multiplies the rise limit by 10; otherwise the limit
			// is cut to 0.6 or 0.5.
			if(state.boostLevel > 2)
			{
				if(state.boostActive)
				{
					maxRise *= 10.0D;
				} else if(CompatHook.isEnabled() && !CompatHook.getInstance().check(player))
				{
					maxRise *= 0.6D;
				} else
				{
					maxRise *= 0.5D;
				}
			}
			if(plugin.hasExtendedJump(player))
			{
				maxRise *= 2.0D;
			}
			boolean slowed = false;
			if(state.speedMultiplier > 0.8D && plugin.isSlowed(player))
			{
				slowed = true;
				maxRise *= 0.8D;
			}
			if(state.velocityBonus > 0.1D)
			{
				maxRise *= 2.35D;
			}

			// Example: maxRise 0.5, boost 0, jumpAllowance 1 and elapsed 1 allow 1.5, so deltaY 2
			// is too high if toY also exceeds 1.1 times lastVelocityY.
			double maxDeltaY = (maxRise + boost + jumpAllowance) * elapsed;
			boolean tooHigh = deltaY > maxDeltaY && toY > lastVelocityY * 1.1D;
			// With maxFall 10, no boost and elapsed 2, drops steeper than -20 count as too low,
			// but only while Y stays above 0.
			double minDeltaY = (-maxFall - boost) * elapsed;
			boolean tooLow = deltaY < minDeltaY && toY > lastVelocityY * 1.1D && player.getLocation().getY() > 0.0D;

			if(tooHigh || tooLow || state.hasPickedUp)
			{
				if(state.hasPickedUp)
				{
					state.hasPickedUp = false;
				}
				plugin.teleporting = true;
				String teleportReason = strings[12];
				boolean fromSafeLocation = false;
				// The safe location is used only if it is not above from, but it is consumed
				// either way.
				Location target = from.clone();
				if(state.safeLocation != null)
				{
					if(state.safeLocation.getY() <= from.getY())
					{
						target = state.safeLocation.clone();
					}
					teleportReason = strings[3];
					fromSafeLocation = true;
					state.safeLocation = null;
				}
				if(tooLow)
				{
					teleportReason = strings[9];
				}
				plugin.teleportBack(player, target, teleportReason, true);
				try
				{
					if(plugin.config.getBoolean(strings[6]) && !slowed && !tooLow)
					{
						// Location.add changes target itself, so the fallback in the catch starts
						// from the point already raised by 0.5.
						plugin.teleportBack(player, plugin.getGroundLocation(target.add(0.0D, 0.5D, 0.0D)).add(0.0D, 1.0D, 0.0D), teleportReason, true);
					}
				}
				catch(Exception exception)
				{
					// Falls back to the ground below the target if the first correction fails
					plugin.teleportBack(player, plugin.getGroundLocation(target).add(0.0D, 1.0D, 0.0D), teleportReason, true);
				}
				state.lastDropTime = plugin.currentTick();
				// Stores the post-teleport position so the next pass measures from it.
				playerLocations.put(player.getName(), player.getLocation());
				plugin.teleporting = false;
				// A first violation only records level 1.0; reporting starts from the second.
				if(!violationLevels.containsKey(player.getName()))
				{
					violationLevels.put(player.getName(), 1.0D);
					continue;
				}
				double level = (Double)violationLevels.get(player.getName()) + 1.0D;
				violationLevels.put(player.getName(), level);
				int threshold = plugin.config.getInt(strings[1], true);
				String violationType = strings[0];
				if(fromSafeLocation)
				{
					violationType = strings[10];
				}
				// A rise above 5 blocks overrides the safe-location type.
				if(deltaY > 5.0D)
				{
					violationType = strings[5];
				}
				PluginCore2.checker.reportViolation(player, strings[11], strings[0], violationType, level, threshold);
				continue;
			}

			// Legitimate move: remember it and let the violation level decay
			playerLocations.put(player.getName(), player.getLocation());
			if(!violationLevels.containsKey(player.getName()))
			{
				continue;
			}
			// Decay is slow: a level of 2.0 needs about 40 clean passes before it drops below zero
			// and is removed.
			double level = (Double)violationLevels.get(player.getName()) - 0.05D;
			violationLevels.put(player.getName(), level);
			if(level < 0.0D)
			{
				violationLevels.remove(player.getName());
			}
		}
	}

	// Decodes the string table from two length-prefixed encoded blocks
	static {
		String[] ss = new String[13];
		int i = 0;
		String s = "";
		int length = s.length();
		int partLength = 4;
		int offset = -1;
		int key = 62;
		boolean secondBlock = false;
		while(true)
		{
			// Each block is read as a run of characters whose length comes from the preceding
			// character, starting with partLength for the first run.
			offset++;
			char[] chars = s.substring(offset, offset + partLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch(index % 7)
				{
				case 0:
					mask = 104;
					break;
				case 1:
					mask = 39;
					break;
				case 2:
					mask = 126;
					break;
				case 3:
					mask = 61;
					break;
				case 4:
					mask = 22;
					break;
				case 5:
					mask = 108;
					break;
				default:
					mask = 58;
					break;
				}
				// Each character is XORed with the block key combined with a mask that cycles
				// through seven values by position.
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			} while(index < chars.length);
			ss[i++] = new String(chars).intern();
			offset += partLength;
			if(offset < length)
			{
				// The character after a run gives the next run's length.
				partLength = s.charAt(offset);
				continue;
			}
			if(secondBlock)
			{
				break;
			}
			// After the first block ends, the second one is decoded with its own initial length
			// and key, appending to the same array in order.
			s = "";
			length = s.length();
			partLength = 16;
			offset = -1;
			key = 24;
			secondBlock = true;
		}
		strings = ss;
	}
}
