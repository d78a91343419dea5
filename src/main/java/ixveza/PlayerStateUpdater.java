/*
 * Once per run, copies each listed player's live position, eye position, ground flag, bow state
 * and location-check results into its PlayerState, so other code can read a recent snapshot. A
 * reset point is captured only when resetPending is set, and then cleared. A queued
 * pendingTeleport is carried out at most once and then discarded. If the mode is on and the
 * boolean setting at configKeys[0] is false, the whole update is skipped.
 */
package ixveza;

import org.bukkit.Location;
import org.bukkit.entity.Player;

class PlayerStateUpdater implements Runnable {
    final Flags owner;

    PlayerStateUpdater(Flags flags) {
        this.owner = flags;
    }

    @Override
    public void run() {
        boolean isEnabled2 = Flags.isEnabled2();
        if (isEnabled2 && !this.owner.settings.getBoolean(configKeys[0])) {
            return;
        }
        for (Player player : this.owner.checker.players) {
            PlayerState playerState = PlayerState.find(player);
            playerState.lastLocation = player.getLocation();
            playerState.lastEyeLocation = player.getEyeLocation();
            // Two results are stored: one from the location alone and one that also takes the
            // player into account.
            playerState.locationCheck = Config.locationChecker.check(player.getLocation());
            playerState.playerLocationCheck = Config.locationChecker.checkFor(player.getLocation(), player);
            playerState.bowState = this.owner.bowUtils.getState(player);
            playerState.onGround = player.isOnGround();
            // The flag is cleared here, so the reset point is taken on one run only until
            // something sets it again.
            if (isEnabled2 && playerState.resetPending) {
                playerState.resetLocation = player.getLocation();
                playerState.resetEyeLocation = player.getEyeLocation();
                playerState.resetPending = false;
            }
            if (playerState.pendingTeleport == null) continue;
            if (!this.owner.bowUtils.isExempt(player) && isEnabled2) {
                // Cloned so raising Y below does not change the stored pendingTeleport.
                Location location = playerState.pendingTeleport.clone();
                double y = location.getY();
                // Close to the top of a block: move up onto the next one
                if (y > (double)((int)y) + 0.7) {
                    // Example: Y 64.8 has fraction 0.8, above 0.7, so it becomes 65; Y 64.5 is
                    // left unchanged.
                    location.setY((int)y + 1);
                }
                ParticleUtil.instance.tryTeleport(player, location, configKeys[1], playerState.pendingTeleportData);
            }
            // Cleared even when the player is exempt or the mode is off, so a skipped teleport is
            // dropped, not retried.
            playerState.pendingTeleport = null;
        }
    }

    /**
     * Index 0 names the boolean setting that gates the update; index 1 is passed to tryTeleport.
     */
    private static final String[] configKeys;

    // Decodes the configuration keys
    static {
        String[] keys = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\r';
        int offset = -1;
        while (true) {
            char[] chars = packed.substring(++offset, offset + partLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char)(chars[index] ^ (101 ^ (index % 7 != 0 ? (index % 7 != 1 ? (index % 7 != 2 ? (index % 7 != 3 ? (index % 7 != 4 ? (index % 7 != 5 ? 43 : 62) : 82) : 3) : 2) : 76) : 74)));
                ++index;
            } while (index < chars.length);
            keys[count++] = new String(chars).intern();
            offset += partLength;
            if (offset >= packedLength) break;
            partLength = packed.charAt(offset);
        }
        configKeys = keys;
    }
}
