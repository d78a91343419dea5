package ixveza;

import com.herocraftonline.heroes.api.events.SkillUseEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class SessionScheduler implements Listener {
    @EventHandler
    public void onSkillUse(SkillUseEvent event) {
        final Player player = event.getPlayer();
        PluginCore2.trackedPlayers.add(player.getName());
        new PlayerSessionCleanupTask(this, player).runTaskLater(PluginCore2.plugin, (long) (40.0 * PluginCore2.tps / 20.0));
    }
}
