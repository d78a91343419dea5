package ixveza;

import com.elmakers.mine.bukkit.api.event.CastEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class CooldownScheduler implements Listener {
	@EventHandler
	public void onCast(CastEvent event) {
		Player player = event.getMage().getPlayer();
		PluginCore2.trackedPlayers.add(player.getName());
		new PlayerCooldownCleanupTask(this, player).runTaskLater(PluginCore2.plugin, (long) (40.0 * PluginCore2.tps / 20.0));
	}
}
