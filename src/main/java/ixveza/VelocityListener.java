package ixveza;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.util.Vector;

public class VelocityListener implements Listener {

    @EventHandler
    public void onToggleSneak(PlayerToggleSneakEvent e) {
        Player p = e.getPlayer();
        p.setVelocity(p.getLocation().getDirection().multiply(-1));
    }

    @EventHandler
    public void onVelocity(PlayerVelocityEvent e) {
        Vector v = e.getVelocity();
        final Player p = e.getPlayer();
        final ActiveTask w = new ActiveTask(true);
        w.taskId = Bukkit.getServer().getScheduler()
                .scheduleSyncRepeatingTask(PluginCore2.plugin, new VillagerFlightTask(this, p, v, w), 1, 1);
    }

    public void start() {

    }

    public void stop() {

    }
}
