/*
 * Records the caster's name in the shared spellCasters collection on three spell events, then
 * schedules a task to run later on the plugin. Target events schedule PlayerMarkCleanupTask, while
 * location-target and cast events schedule UnregisterPlayerTask.
 */
package ixveza;

import com.nisovin.magicspells.events.SpellCastEvent;
import com.nisovin.magicspells.events.SpellTargetEvent;
import com.nisovin.magicspells.events.SpellTargetLocationEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class SpellCastListener implements Listener {
	static {
		// At class load, state is still 0, so computeCode returns 26 and state is set to 81. Later
		// calls to computeCode then return 0.
		if (computeCode() != 0)
			setState(81);
	}

	@EventHandler
	public void onSpellTarget(SpellTargetEvent event) {
		final Player player = event.getCaster();
		PluginCore2.spellCasters.add(player.getName());
		// The delay is 40 times spellDelayFactor divided by 20, truncated to long, so a factor of
		// 1.5 gives a delay of 3.
		new PlayerMarkCleanupTask(this, player).runTaskLater(PluginCore2.plugin,
				(long) (40.0 * PluginCore2.spellDelayFactor / 20.0));
	}

	@EventHandler
	public void onSpellTargetLocation(SpellTargetLocationEvent event) {
		final Player player = event.getCaster();
		PluginCore2.spellCasters.add(player.getName());
		new UnregisterPlayerTask(this, player).runTaskLater(PluginCore2.plugin,
				(long) (40.0 * PluginCore2.spellDelayFactor / 20.0));
	}

	@EventHandler
	public void onSpellCast(SpellCastEvent event) {
		final Player player = event.getCaster();
		PluginCore2.spellCasters.add(player.getName());
		new UnregisterPlayerTask(this, player).runTaskLater(PluginCore2.plugin,
				(long) (40.0 * PluginCore2.spellDelayFactor / 20.0));
	}

	public static void setState(int i) {
		state = i;
	}

	public static int getState() {
		return state;
	}

	public static int computeCode() {
		int z = getState();
		if (z == 0)
			return 26;
		return 0;
	}

	private static int state;

}
