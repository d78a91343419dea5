/*
 * Task that removes the player from the checker's tracked players when it runs.
 */
package ixveza;

import org.bukkit.entity.Player;

class ClearPlayerTask implements Runnable {
  final Checker2 owner;
    private final Player player;

    ClearPlayerTask(Checker2 checker, Player p) {
        owner = checker;
        player = p;
    }

    public void run() {
            owner.trackedPlayers.remove(player);
        }
}
