package ixveza;

import org.bukkit.entity.Player;

class HistoryTrimmer implements Runnable {
    
    final GameManager owner;
    private final PluginCore2 plugin;
    
    HistoryTrimmer(GameManager owner, PluginCore2 plugin) {
        this.owner = owner;
        this.plugin = plugin;
    }
    
    @Override
    public void run() {
        for (Object obj: plugin.players) {
            PlayerState ps = PlayerState.forPlayer((Player) obj);
            // Skips players that the recorder has not sampled yet.
            if (ps.lastPoint == null) { continue; }
            ps.recentPoints.add(ps.lastPoint);
            // Keeps a rolling window: when a 101st point is added, the oldest, at index 0, is
            // dropped.
            if (ps.recentPoints.size() > 100) {
                ps.recentPoints.remove(0);
            }
        }
    }
}
