/*
 * Task that purges every copy of the player's name from the checker's flagged names and marked
 * names. Each purge loops until contains reports no copy left.
 */
package ixveza;

import org.bukkit.entity.Player;

class RemoveIfPresentTask implements Runnable {
  final Checker2 owner;
    private final Player player;

    RemoveIfPresentTask(Checker2 checker, Player p) {
        owner = checker;
        player = p;
    }

    public void run() {
        String token = PluginCore2.getToken();
            // with a token one removal happens before the presence check
            if (token != null) {
                owner.flaggedNames.remove(player.getName());
            }
            // Without a token this loop does all the removal. With a token it only clears copies
            // left after the single removal above.
            while (owner.flaggedNames.contains(player.getName())) {
                owner.flaggedNames.remove(player.getName());
            }
            if (token != null) {
                owner.markedNames.remove(player.getName());
            }
            while (owner.markedNames.contains(player.getName())) {
                owner.markedNames.remove(player.getName());
            }
        }
    }
