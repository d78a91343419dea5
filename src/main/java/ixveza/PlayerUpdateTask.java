/*
 * Runnable that, for each tracked PlayerState, syncs the player's path nodes to the player's
 * current facing and position and stops nodes whose player no longer qualifies. When slot 0 has a
 * reset pending, it moves the player to a free spot: the node location is either lifted out of
 * solid blocks or stepped towards the node target, whichever takes fewer moves, and it backs off
 * from PathUtil.hitLocation if PathUtil.traceBlocked reports an obstruction. The remaining nodes
 * are then relocated to that spot while plugin.teleporting is true.
 */
package ixveza;

import java.util.Iterator;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.NumberConversions;
import org.bukkit.util.Vector;

class PlayerUpdateTask
implements Runnable {
    private static final String[] lookupKeys;
    final PluginMain plugin;

    PlayerUpdateTask(final PluginMain plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        boolean skipChecks = Flags.skipChecks();
        // When skipChecks is false, the task returns at once if the setting under lookupKeys[0] is
        // false; a missing setting counts as true.
        if (!skipChecks && !this.plugin.settings.getBoolean(lookupKeys[0], true)) {
            return;
        }
        Iterator iterator = this.plugin.registry.playerStates.values().iterator();
        // with skipChecks set, each loop runs its first pass before testing its condition
        boolean checkNext = !skipChecks;
        while (true) {
            if (checkNext && !iterator.hasNext()) {
                return;
            }
            checkNext = true;
            PlayerState playerState = (PlayerState) iterator.next();
            // On the checked path, count and index both advance once per non-null slot, so for
            // slot n index is n and count is n + 1; count == 1 later picks out slot 0.
            int count = 0;
            int index = -1;
            PathNode[] nodes = playerState.nodes;
            int length = nodes.length;
            boolean checkBound = !skipChecks;
            for (int n = 0; !checkBound || n < length; n++) {
                checkBound = true;
                PathNode pathNode = nodes[n];
                if (!skipChecks) {
                    if (pathNode == null) {
                        break;
                    }
                    ++index;
                    ++count;
                }
                if (pathNode == null && !skipChecks) {
                    break;
                }
                Player player = playerState.player;
                // Direction and origin are read from the player's current location on each pass,
                // before updateNode runs.
                pathNode.direction = playerState.player.getLocation().getDirection();
                pathNode.origin = playerState.player.getLocation();
                this.plugin.updateNode(pathNode);
                boolean stop = this.plugin.playerHandler.requiresGround(player);
                PathNode current;
                if (skipChecks) {
                    if (stop) {
                        this.plugin.stopNode(playerState, index);
                    }
                    current = playerState.nodes[0];
                } else {
                    // A ground requirement stops the node only when the player is on the ground;
                    // e.g. requiresGround true while the player is airborne leaves the node
                    // running.
                    if (stop) {
                        stop = player.isOnGround();
                    }
                    if (stop || player.isDead() || !playerState.active || this.plugin.playerHandler.isExempt(player)
                            || this.plugin.playerHandler.isRestricted(player) || player.isInsideVehicle()) {
                        pathNode.stopped = true;
                    }
                    // A stopped node goes to stopNode by its slot; if slots 0 and 1 are then both
                    // null the player is reset, which reads nodes[1], so the array needs at least
                    // two slots.
                    if (pathNode.stopped) {
                        this.plugin.stopNode(playerState, index);
                    } else if (playerState.nodes[0] == null && playerState.nodes[1] == null) {
                        this.plugin.resetPlayer(player, playerState, true);
                    }
                    current = pathNode;
                }
                boolean ready;
                if (skipChecks) {
                    ready = NumberConversions.isFinite(current.location.getX());
                } else {
                    if (!NumberConversions.isFinite(current.location.getX())) {
                        this.plugin.resetPlayer(player, playerState, true);
                    }
                    // Only slot 0 with resetPending set leads to a move; the other slots are only
                    // synced and checked.
                    ready = pathNode.resetPending && count == 1;
                }
                if (!ready) {
                    continue;
                }
                this.plugin.teleporting = true;
                Location location = pathNode.location.clone();
                // raised counts one-block lifts, and the loop breaks after the eleventh, so a
                // value above 10 means the cap was hit.
                int raised = 0;
                boolean testSolid = !skipChecks;
                // lift the location out of solid blocks, at most ten blocks up
                while (!testSolid || location.getBlock().getType().isSolid()) {
                    testSolid = true;
                    location.add(0.0, 1.0, 0.0);
                    if (++raised > 10) {
                        break;
                    }
                }
                if (skipChecks && raised > 10) {
                    continue;
                }
                int steps = 0;
                // Each step moves one unit along the direction from the current point to
                // pathNode.target, recomputed on every step; steps is capped like raised.
                Location stepped = pathNode.location.clone();
                testSolid = !skipChecks;
                // step towards the target until a free block is found
                while (!testSolid || stepped.getBlock().getType().isSolid()) {
                    testSolid = true;
                    stepped.add(pathNode.target.clone().subtract(stepped).toVector().normalize());
                    if (++steps > 10) {
                        break;
                    }
                }
                if (skipChecks) {
                    if (steps > 10) {
                        PathUtil.traceBlocked(pathNode.target.clone(), location, false);
                    }
                } else {
                    // The stepped spot is used only when it took fewer moves than lifting; e.g.
                    // raised 3 and steps 1 picks stepped, while a tie keeps the lifted spot.
                    if (raised > steps) {
                        location = stepped;
                    }
                    // If traceBlocked reports the path blocked, the spot becomes
                    // PathUtil.hitLocation nudged one unit towards the target and is then lifted
                    // out of solid blocks; raised is not reset, so this lift shares the earlier
                    // cap.
                    if (PathUtil.traceBlocked(pathNode.target.clone(), location, false)) {
                        location = PathUtil.hitLocation.clone().add(pathNode.target.clone().subtract(location).toVector().normalize());
                        while (location.getBlock().getType().isSolid()) {
                            location.add(0.0, 1.0, 0.0);
                            if (++raised > 10) {
                                break;
                            }
                        }
                    }
                    // The player is moved through playerHandler.teleport, passing lookupKeys[1]
                    // and false.
                    this.plugin.playerHandler.teleport(player, location, lookupKeys[1], false);
                }
                // The velocity comes from the node's stored components and is applied again after
                // the relocation loop.
                player.setVelocity(new Vector(pathNode.velocityX, pathNode.velocityY, pathNode.velocityZ));
                PathNode[] currentNodes = playerState.nodes;
                int nodeCount = currentNodes.length;
                int k = 0;
                boolean checkEnd = !skipChecks;
                // On the checked path this relocates every non-null node to the new spot, then
                // clears teleporting and resetPending, so one reset request leads to one move.
                while (true) {
                    PathNode node;
                    if (checkEnd && k >= nodeCount) {
                        this.plugin.teleporting = false;
                        player.setVelocity(new Vector(pathNode.velocityX, pathNode.velocityY, pathNode.velocityZ));
                        if (!skipChecks) {
                            pathNode.resetPending = false;
                            break;
                        }
                        node = pathNode;
                    } else {
                        node = currentNodes[k];
                    }
                    if (skipChecks || node != null) {
                        node.relocate(location);
                    }
                    k++;
                    checkEnd = true;
                }
            }
        }
    }

    // decodes the obfuscated string constants
    static {
        String[] keys = new String[2];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The strings are packed back to back: the first is 25 characters long, and each later one
        // follows a char that gives its length, which the pre-increment of offset skips.
        char chunk = '\u0019';
        int offset = -1;
        while (true) {
            ++offset;
            char[] chars = data.substring(offset, offset + chunk).toCharArray();
            int pos = 0;
            // a single character is decoded before the length is first tested
            boolean testEnd = chars.length > 1;
            while (!testEnd || pos < chars.length) {
                testEnd = true;
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 57;
                        break;
                    case 1:
                        key = 16;
                        break;
                    case 2:
                        key = 25;
                        break;
                    case 3:
                        key = 15;
                        break;
                    case 4:
                        key = 25;
                        break;
                    case 5:
                        key = 68;
                        break;
                    default:
                        key = 57;
                        break;
                }
                // Each character is XORed with 96 combined with a key chosen by its position mod
                // 7; the results fill keys in order, so lookupKeys[0] is the first packed string
                // and lookupKeys[1] the second.
                chars[pos] = (char) (chars[pos] ^ (96 ^ key));
                pos++;
            }
            keys[count++] = new String(chars).intern();
            if ((offset += chunk) >= dataLength) {
                break;
            }
            chunk = data.charAt(offset);
        }
        lookupKeys = keys;
    }
}
