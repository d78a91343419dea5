/*
 * Runnable that removes the player's name from the manager's recentPlayers set of names whenever
 * the task runs.
 */
package ixveza;

import org.bukkit.entity.Player;

class PendingRemovalTask implements Runnable
{
    final Checker2 manager;
    private final Player player;
    PendingRemovalTask(Checker2 checker2, Player player)
    {
        this.manager = checker2;
        this.player = player;
    }
    
    @Override
    public void run()
    {
        manager.recentPlayers.remove(player.getName());
    }
}
