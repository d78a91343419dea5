/*
 * Listens for one entity damaging another, scores how accurate each player melee hit looks, and
 * cancels hits that score too high. The handler skips hits that are already cancelled, have an
 * ignored cause, come from a non-player or hit a non-living entity, or come from tracked, exempt
 * or warned players. Flagged hits raise a per-player fallSpeed counter that is handed to
 * BowUtils.checkHit. Clean hits make the counter decay towards zero. Thresholds and switches are
 * read through ConfigSettings using keys from the static strings table.
 */
package ixveza;

import RentaVel.DamageModifiedEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class DamageCheckListener extends Checker implements Listener {
	/**
	 * Set by the constructor, so it points at the most recently built listener.
	 */
	public static DamageCheckListener instance;
	private static final String[] strings;

	static {
		// Decodes the obfuscated string table
		final int[] mask = { 45, 115, 97, 74, 35, 102, 120 };
		String[] decoded = new String[13];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		int chunkLength = 5;
		int position = -1;
		int key = 107;
		boolean secondSource = false;
		while (true) {
			position++;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				// Each char is XORed with the current key combined with the mask entry for its
				// position, cycling through the seven mask values.
				chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < sourceLength) {
				// The char after a chunk gives the length of the next chunk.
				chunkLength = source.charAt(position);
				continue;
			}
			if (secondSource) {
				break;
			}
			source = "";
			sourceLength = source.length();
			chunkLength = ' ';
			position = -1;
			key = 10;
			secondSource = true;
		}
		strings = decoded;
	}

	public DamageCheckListener(String name, String desc) {
		// Registers itself before publishing the static instance.
		super(AbilityType.Accuracy, name, desc, strings[1]);
		super.registerListener(this);
		instance = this;
	}

	@Override
	public void init() {
	}

	@Override
	public void onDisable() {
	}

	@Override
	public void onJoin(Player player) {
	}

	@EventHandler(priority = EventPriority.HIGH)
	public void onEntityDamage(EntityDamageByEntityEvent event) {
		if (event.isCancelled() || config.ignoredCauses.contains(event.getCause())) {
			return;
		}

		final Entity damager = event.getDamager();
		final Entity entity = event.getEntity();

		if (!(damager instanceof Player) || !(entity instanceof LivingEntity)) {
			return;
		}

		final Player player;

		player = (Player) damager;

		// Tracked players and names listed in Config.exemptNames are never scored.
		if (isTracked(player) || Config.exemptNames.contains(player.getName())) {
			return;
		}

		if (config.checkEnabled) {
			if (config.exemptions.isExempt(player) || Config.bypassEnabled) {
				return;
			}
		}

		final PlayerState playerState = PlayerState.find(player);

		// A player with any warnings is left alone, as is every player while the setting under
		// strings[6] is off.
		if (playerState.warnings > 0 || !ConfigSettings.isEnabled(strings[6])) {
			return;
		}

		final double hitScore;

		// The score is measured from the stored location when there is one, otherwise from the
		// eye; the target point is one block above the entity's location.
		if (playerState.currLocation != null) {
			hitScore = config.hitScore((LivingEntity) entity, playerState.currLocation,
					entity.getLocation().add(0D, 1D, 0D));
		} else {
			hitScore = config.hitScore((LivingEntity) entity, player.getEyeLocation(),
					entity.getLocation().add(0D, 1D, 0D));
		}

		boolean flags = false;

		if (hitScore > ConfigSettings.getNumber(strings[8], true)) {
			boolean dif = (ConfigSettings.getBoolean(strings[7], true));

			// Moving and facing within 90 degrees of the target's facing needs a stricter score; a
			// strings[4] setting of 2.0 means the score must exceed 2.2.
			if (dif && playerState.motion != null
					&& player.getLocation().getDirection().angle(playerState.motion) < Math.PI / 2
					&& player.getLocation().getDirection().angle(entity.getLocation().getDirection()) < Math.PI / 2) {
				// Facing the same way as the motion and the target: needs a higher score
				if (hitScore > ConfigSettings.getNumber(strings[4], true) * 1.1) {
					int baseDamage = config.getBaseDamage(player);
					int bonusDamage = config.getBonusDamage(player);

					DamageModifiedEvent damageEvent = new DamageModifiedEvent(player, playerState.attacker, strings[0],
							baseDamage, bonusDamage, event.getDamage(), -1.0);
					Bukkit.getPluginManager().callEvent(damageEvent);

					// The hit is cancelled only if no listener cancelled the DamageModifiedEvent,
					// but flags is set either way.
					if (!damageEvent.isCancelled()) {
						event.setCancelled(true);
						if (ConfigSettings.getBoolean(strings[9], true)) {
							((LivingEntity) entity).damage(0D);
						}
					}
					flags = true;
				}
			} else {
				int baseDamage = config.getBaseDamage(player);
				int bonusDamage = config.getBonusDamage(player);

				DamageModifiedEvent damageEvent = new DamageModifiedEvent(player, playerState.attacker, strings[0],
						baseDamage, bonusDamage, event.getDamage(), -1.0);
				Bukkit.getPluginManager().callEvent(damageEvent);

				if (!damageEvent.isCancelled()) {
					event.setCancelled(true);
					if (ConfigSettings.getBoolean(strings[12], true)) {
						((LivingEntity) entity).damage(0D);
					}
				}
				flags = true;
			}
		}

		if (flags && hitScore > ConfigSettings.getNumber(strings[3])) {
			playerState.fallSpeed += 1.0;
			// When checkHit returns true, the counter restarts at zero.
			if (BowUtils.checkHit(player, strings[2], strings[0], strings[5], playerState.fallSpeed,
					ConfigSettings.getDouble(strings[10], 8D))) {
				playerState.fallSpeed = 0;
			}
			return;
		}

		// Unflagged hits decay the counter, by 0.5 by default; 0.3 drops to -0.2 and is then
		// clamped to 0.
		playerState.fallSpeed -= ConfigSettings.getDouble(strings[11], 0.5D);
		if (!(playerState.fallSpeed < 0)) {
			return;
		}
		playerState.fallSpeed = 0;
	}

}
