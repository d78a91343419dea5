/*
 * Task that removes the player's name once from the checker's flagged names and leaves the marked
 * names untouched.
 */
package ixveza;

import org.bukkit.entity.Player;

class RemovePlayerNameTask implements Runnable {
  final Checker2 owner;
   private final Player player;

    RemovePlayerNameTask(Checker2 checker, Player p) {
        owner = checker;
        player = p;
    }

    public void run() {
            owner.flaggedNames.remove(player.getName());
        }
    }
