/*
 * Runs as a task that handles one entity-use packet from a player and scores attacks that land
 * beyond normal reach. run reads the target and the use action from the packet, keeps only
 * attacks, and derives a per-hit increment from the player's projectile count, distance, target
 * switching and walk speed. Increments are summed per player name in the config's damageMap and
 * passed to plugin.checker.flag; a true result clears that player's sum. PlayerState carries the
 * last target and its flattened location between calls, and trusted players get text messages at
 * several exits.
 */
package ixveza;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.WrappedEnumEntityUseAction;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

class AttackHandler implements Runnable{
    final AccuracyCheck plugin;
    private final PacketContainer packet;
    private final PacketEvent event;
    private final Player player;
    /**
     * Table of 13 strings built once by the static block; run indexes it for messages and settings
     * keys.
     */
    private static final String[] labels;

    static {
        // decodes the label table, chunk by chunk, from two encoded segments
        String[] store = new String[13];
        int ctr = 0;
        String flow = "";
        int len = ""
                .length();
        char span = '!';
        int idx = -1;
        outer:
        while (true) {
            int key = 35;
            ++idx;
            String sub = flow.substring(idx, idx + span);
            int stage = -1;
            while (true) {
                char[] ncoded = sub.toCharArray();
                int i = 0;
                do {
                    int mask;
                    // Each character is XORed with key XOR one of seven masks chosen by its
                    // position mod 7; key is 35 for the first segment and 65 for the second.
                    switch (i % 7) {
                        case 0:
                            mask = 122;
                            break;
                        case 1:
                            mask = 89;
                            break;
                        case 2:
                            mask = 79;
                            break;
                        case 3:
                            mask = 82;
                            break;
                        case 4:
                            mask = 79;
                            break;
                        case 5:
                            mask = 90;
                            break;
                        default:
                            mask = 62;
                            break;
                    }
                    ncoded[i] = (char) (ncoded[i] ^ (key ^ mask));
                    i++;
                } while (i < ncoded.length);
                String text = new String(ncoded).intern();
                // Stage -1 means the first segment: each chunk read continues the outer loop with
                // the next length character. When that segment runs out, the second segment starts
                // with stage 0 and a first span of 0x1d, and its end publishes store as labels.
                switch (stage) {
                    case 0:
                        store[ctr++] = text;
                        if ((idx += span) < len) {
                            span = flow.charAt(idx);
                            break;
                        }
                        labels = store;
                        break outer;
                    default:
                        store[ctr++] = text;
                        if ((idx += span) < len) {
                            span = flow.charAt(idx);
                            continue outer;
                        }
                        flow = "";
                        len = ""
                                .length();
                        span = '\u001d';
                        idx = -1;
                        break;
                }
                key = 65;
                ++idx;
                sub = flow.substring(idx, idx + span);
                stage = 0;
            }
        }
    }

    AttackHandler(AccuracyCheck plugin, PacketContainer packet, PacketEvent event, Player player) {
        this.plugin = plugin;
        this.packet = packet;
        this.event = event;
        this.player = player;
    }

    @Override
    public void run() {
        Entity target;
        try {
            // A null target or a failed read ends the task, with a message only for trusted
            // players.
            target = packet.getEntityModifier(event).read(0);
            if (target == null) {
                if (plugin.config.trusted.contains(player.getName())) {
                    player.sendMessage(labels[10]);
                }
                return;
            }
        } catch (RuntimeException e) {
            if (plugin.config.trusted.contains(player.getName())) {
                player.sendMessage(labels[3]);
            }
            return;
        }

        EnumWrappers.EntityUseAction action = null;
        WrappedEnumEntityUseAction wrappedAction = null;
        // The action is read two ways in separate try blocks, so a failure of either accessor is
        // swallowed and the other result can still be used.
        try {
            action = packet.getEntityUseActions().read(0);
        } catch (Exception ignored) {
        }
        try {
            wrappedAction = packet.getEnumEntityUseActions().read(0);
        } catch (Error | Exception ignored) {
        }
        if (action == null) {
            if (wrappedAction != null) {
                action = wrappedAction.getAction();
            } else {
                return;
            }
        }
        if (action.equals(EnumWrappers.EntityUseAction.ATTACK)) {
            int maxCPS = 10;
            PlayerState state = PlayerState.find(player);
            // Players whose state has any warnings are not scored at all.
            if (state.warnings > 0) {
                return;
            }
            try {
                // Projectile count capped at 10, divided by 1.5 and truncated, floored at 1, then
                // doubled within 1.5 blocks: 7 gives 4, or 8 when close; 0 gives 1.
                int suspicion = state.projectiles.size();
                if (suspicion > maxCPS) {
                    suspicion = maxCPS;
                }
                suspicion = (int) (suspicion / 1.5);
                if (suspicion < 1) suspicion = 1;
                if (player.getLocation().distance(target.getLocation()) < 1.5) {
                    suspicion *= 2;
                }
                boolean countHit = true;
                if (plugin.config.ignoredTypes.contains(target.getType())){
                    countHit = false;
                }
                // Living targets at full health do not count, nor do ignored entity types.
                if (target instanceof LivingEntity) {
                    LivingEntity living = (LivingEntity) target;
                    if (living.getHealth() >= living.getMaxHealth()) {
                        countHit = false;
                    }
                }
                int repeatedHit = 0;
                final Location loc = target.getLocation();
                // Y is zeroed so the repeat check compares only horizontal position.
                loc.setY(0);
                final double wallObjMaxDist = 0.22;
                if (state.portalLocation != null
                        && state.portalLocation.getWorld() == target.getWorld()
                        && state.portalLocation.distance(loc) < wallObjMaxDist) {
                    repeatedHit = 1;
                }
                // Stored before any early return below, so the next attack compares against this
                // one even when this one is not scored.
                state.portalLocation = loc;
                double maxDist = 3.1;
                double maxSprintDist = 3.8;
                if (plugin.config.bonusTypes.contains(target.getType())) {
                    maxDist += 1;
                    maxSprintDist += 1;
                }
                double dist;
                // Reach is measured from the player's eyes to one block above the target's feet,
                // against 3.1, or 4.1 for bonus types.
                dist = target.getLocation().add(0, 1,0).distance(player.getEyeLocation());
                boolean withinReach = false;
                if (dist < maxDist) {
                    withinReach = true;
                }
                // Only crouching players, or sprinting players beyond the sprint limit, go on to
                // be scored.
                boolean doFlag = plugin.config.crouching.contains(player);
                boolean hasSprinted = plugin.config.sprinting.contains(player);
                if (hasSprinted && dist > maxSprintDist) {
                    doFlag = true;
                }
                if (!doFlag) {
                    return;
                }
                if (!countHit) {
                    return;
                }
                if (!(target instanceof LivingEntity)){
                    return;
                }
                if (repeatedHit != 0) return;
                // Scoring happens only for hits outside normal reach.
                if (!withinReach) {
                    double excessDistance = 0D;
                    if (!plugin.settings.hasSetting(labels[12]) || plugin.settings.isEnabled(labels[9])) {
                        double offset = 3;
                        double multiplier = 0.4;
                        if (plugin.settings.hasSetting(labels[6])) {
                            offset = plugin.settings.getDouble(labels[5]);
                        }
                        if (plugin.settings.hasSetting(labels[0])) {
                            multiplier = plugin.settings.getDouble(labels[2]);
                        }
                        // Excess uses the target's feet, not the raised point, minus an offset of
                        // 3 by default, clamped at 0 and scaled by 0.4: a distance of 4.5 gives
                        // 0.6.
                        excessDistance = player.getEyeLocation().distance(target.getLocation()) - offset;
                        if (excessDistance < 0) excessDistance = 0;
                        excessDistance *= multiplier;
                    }

                    try {
                        // With excess 0.6 and suspicion 2 the increment is 0.8; attacking a
                        // different target than last time divides it to about 0.53 before scaling
                        // by walk speed.
                        double increment = (1.0 + excessDistance) / suspicion;
                        if (state.vehicle != target){
                            increment /= 1.5;
                        }
                        increment *= state.walkSpeed;
                        if (withinReach) {
                            increment = 0.45;
                        }
                        // The target is remembered so the next hit on the same entity skips the
                        // 1.5 divisor.
                        state.vehicle = target;
                        // The first scored hit only seeds the sum; later hits add to it and ask
                        // the checker, passing the threshold setting.
                        if (plugin.config.damageMap.containsKey(player.getName())) {
                            double previous = plugin.config.damageMap.get(player.getName());
                            double finalCalc = previous + increment;
                            plugin.config.damageMap.put(player.getName(), finalCalc);
                            if (plugin.checker.flag(player, labels[7], labels[1],
                                    labels[8], finalCalc, plugin.settings.getDouble(labels[11], true))) {
                                plugin.config.damageMap.remove(player.getName());
                            }
                        } else {
                            plugin.config.damageMap.put(player.getName(), increment);
                        }
                        // Trusted players see the running sum after each scored hit.
                        if (plugin.config.trusted.contains(player.getName())) {
                            player.sendMessage(labels[4]+ plugin.config.damageMap.get(
                                player.getName()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
