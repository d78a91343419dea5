/*
 * Drains the queued locations in each player's clickWindow, passing each one to the owner's
 * checkMovement together with the player's session and state. It first covers players in the
 * checker's list, then every non-null entry in TrackedPlayer.registry.
 */
package ixveza;

import java.util.Iterator;

import org.bukkit.Location;
import org.bukkit.entity.Player;

class PendingLocationFlusher implements Runnable {
    final Flags owner;

    PendingLocationFlusher(Flags flags) {
        this.owner = flags;
    }

    @Override
    public void run() {
        boolean isDisabled2 = Flags.isDisabled2();
        for (Player player : this.owner.checker.players) {
            PlayerState playerState = PlayerState.find(player);
            Iterator<Location> iterator = playerState.clickWindow.iterator();
            while (iterator.hasNext()) {
                Location location = iterator.next();
                // Removed right after its check so the same location is not checked again on a
                // later run.
                this.owner.checkMovement(playerState.session, location, playerState);
                playerState.clickWindow.remove(location);
            }
        }
        for (TrackedPlayer trackedPlayer : TrackedPlayer.registry) {
            if (isDisabled2) continue;
            if (trackedPlayer == null) continue;
            PlayerState playerState = trackedPlayer.cache;
            // The tracked player is set as its cached state's session before the checks, so
            // checkMovement sees a state tied to this entry.
            playerState.session = trackedPlayer;
            Iterator<Location> iterator = playerState.clickWindow.iterator();
            while (iterator.hasNext()) {
                Location location = iterator.next();
                this.owner.checkMovement(trackedPlayer, location, playerState);
                playerState.clickWindow.remove(location);
            }
        }
    }
}
