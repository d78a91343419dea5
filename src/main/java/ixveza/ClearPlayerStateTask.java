/*
 * Task that removes the player's name once from the checker's flagged names and once from its
 * marked names.
 */
package ixveza;

import org.bukkit.entity.Player;

class ClearPlayerStateTask implements Runnable {
  final Checker2 owner;
  private final Player player;

    ClearPlayerStateTask(Checker2 checker, Player p) {
        owner = checker;
        player = p;
    }

    public void run() {
            owner.flaggedNames.remove(player.getName());
     owner.markedNames.remove(player.getName());
        }
    }
