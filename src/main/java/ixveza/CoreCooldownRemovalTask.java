package ixveza;

import org.bukkit.entity.Player;

 class CoreCooldownRemovalTask implements Runnable {
    final PluginCore2 plugin;
    private final Player player;
    CoreCooldownRemovalTask(PluginCore2 plugin, Player player) {
       this.plugin = plugin;
       this.player = player;
    }
    @Override
    public void run() {
    	// Frees the player's entry in cooldownNames, using the name read when the task runs.
    	plugin.cooldownNames.remove(player.getName());
    }
 }
