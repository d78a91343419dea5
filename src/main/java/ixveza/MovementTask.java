package ixveza;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

class MovementTask implements Runnable {

    private final PlayerState data;
    private final PlayerTrack player;
    private final boolean enabled;
    private final double scale;
    private final TrackedEntity2 stats;
    private final Location location;
    private final long deadline;
    private final boolean exempt;
    private final long startTime;
    private final boolean forced;
    final ScheduleSyncTask owner;
    private static final String[] strings;

    // Decodes the packed string table
    static {
        String[] decoded = new String[53];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u0006';
        int position = -1;
        int key = 64;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 83;
                        break;
                    case 1:
                        mask = 97;
                        break;
                    case 2:
                        mask = 65;
                        break;
                    case 3:
                        mask = 75;
                        break;
                    case 4:
                        mask = 1;
                        break;
                    case 5:
                        mask = 114;
                        break;
                    default:
                        mask = 117;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = '\u0005';
            position = -1;
            key = 82;
            lastPart = true;
        }
        strings = decoded;
    }

    MovementTask(ScheduleSyncTask owner, boolean enabled, TrackedEntity2 stats, PlayerState data, long startTime,
            PlayerTrack player, boolean forced, long deadline, Location location, boolean exempt, double scale) {
        this.owner = owner;
        this.enabled = enabled;
        this.stats = stats;
        this.data = data;
        this.startTime = startTime;
        this.player = player;
        this.forced = forced;
        this.deadline = deadline;
        this.location = location;
        this.exempt = exempt;
        this.scale = scale;
    }

    @Override
    public void run() {

        if (enabled && stats.threshold <= 0) {
            return;
        }
        if (!data.eventQueue.contains(stats)) {
            return;
        }
        data.eventQueue.remove(stats);
        double timeElapsed = (System.currentTimeMillis() / 10 - startTime) / 150.0;
        if (PluginCore2.isExempt(player)) {
            owner.owner.markExempt(data);
        }
        if (player.hasPlayer() && !player.player.isOnline()) {
            owner.owner.markExempt(data);
            return;
        }

        owner.owner.logger.log(player, "", LogLevel.DEVELOPER, owner.owner.messagePrefix);
        owner.owner.logger.log(player, "", LogLevel.DEVELOPER, owner.owner.messagePrefix);

        if (player.hasPlayer() && player.player.isSleeping()) {
            return;
        }

        if (PluginCore2.config.isBlocked(player)) {
            return;
        }

        if (!forced && PluginCore2.config.isSafe(data.lastSafeLocation, false)) {
            return;
        }
        owner.owner.logger.log(player, "", LogLevel.DEVELOPER, owner.owner.messagePrefix);

        // Movement modes taken from the tracked ratios
        boolean slowMode = false;
        if (data.slowRatio >= 0.9) {
            slowMode = true;
        }
        boolean fallMode = false;
        if (data.fallDistance >= 0.8) {
            fallMode = true;
        }
        boolean heavyMode = false;
        if (data.heavyRatio >= 0.8) {
            slowMode = true;
            heavyMode = true;
        }
        boolean lightMode = false;
        if (data.lightRatio > 0.3) {
            lightMode = true;
        }

        if (PluginCore2.config.activePlayers.containsKey(player.getName())
                && owner.owner.settings.contains(strings[37])
                && owner.owner.settings.getBoolean(strings[23])) {
            owner.owner.markExempt(data);
            return;
        }
        owner.owner.logger.log(player, "", LogLevel.DEVELOPER, owner.owner.messagePrefix);

        double totalDistance = 54.0;
        int teleportFactor = 2;
        if (player.hasPlayer() && player.player.getFlySpeed() > 0.3) {
            teleportFactor = 8;
        }
        boolean overThreshold = false;
        boolean teleportExpired = data.lastTeleport + owner.owner.delay * teleportFactor <= System.nanoTime();

        if (player.hasPlayer() && (player.player.isFlying() || !teleportExpired)) {
            totalDistance *= 3.0;
        } else {

            float walkSpeed = 0.2F;
            if (player.hasPlayer()) {
                walkSpeed = player.player.getWalkSpeed();
            }
            if (walkSpeed < 0.14) {
                owner.owner.logger.log(player, strings[6] + walkSpeed, LogLevel.DEVELOPER,
                        owner.owner.messagePrefix);
                walkSpeed = 0.14F;
            }
            if (walkSpeed < 0.16) {
                walkSpeed += 0.04;
            } else if (walkSpeed < 0.2) {
                walkSpeed += 0.03;
                if (walkSpeed > 0.2) {
                    walkSpeed = 0.2F;
                }
            }
            totalDistance = 10.9;

            try {
                double blocksPerTick = owner.owner.settings.getDouble(strings[49], true) - 1.8;
                totalDistance = (blocksPerTick);
            } catch (Exception e) {
                totalDistance = 10.9;
            }

            //Multiply based on speed
            totalDistance *= walkSpeed * 5;
            if (PluginCore2.config.hasBonus(player)) {
                totalDistance *= 2;
            }
            if (data.climbSpeed > 0.8) {
                totalDistance *= 1.4;
            }
            owner.owner.logger.log(player, strings[29] + totalDistance, LogLevel.DEVELOPER,
                    owner.owner.messagePrefix);

            boolean fallReduced = false;
            double enchantmentDod = 0.0;
            if (!PluginCore2.config.isExempt(player)) {
                boolean strider = false;
                if (data.fallDistance > 0.1) {

                    owner.owner.logger.log(player, strings[30] + data.fallDistance, LogLevel.DEVELOPER,
                            owner.owner.messagePrefix);
                    //Check the enchantments on the boots
                    if (player.hasPlayer()) {
                        ItemStack boots;
                        if ((boots = player.player.getInventory().getBoots()) != null
                                && boots.getEnchantments() != null) {
                            for (Enchantment enchantment : boots.getEnchantments().keySet()) {
                                if (!enchantment.toString().contains(strings[44])) {
                                    continue;
                                }
                                owner.owner.logger.log(player, strings[20], LogLevel.DEVELOPER,
                                        owner.owner.messagePrefix);

                                strider = true;
                                enchantmentDod = boots.getEnchantments().get(enchantment) + 1;
                            }
                        }
                    }
                    if (!strider) {
                        fallReduced = true;
                        if (stats.maxSamples > 1 && stats.maxSamples > stats.minSamples) {
                            totalDistance /= 1.0 + 0.5 * data.fallDistance;
                        } else if (stats.minSamples > 1) {
                            totalDistance /= 1.0 + 1.5 * data.fallDistance;
                        } else {
                            totalDistance /= 1.0 + 1.0 * data.fallDistance;
                        }
                    }
                }
            }

            if (fallReduced && (data.jumpDistance > 0.4
                    || (player.hasPlayer() && owner.owner.isEnabledFor(player.player)))) {
                owner.owner.logger.log(player, strings[35], LogLevel.DEVELOPER, owner.owner.messagePrefix);
                totalDistance *= owner.owner.settings.getDoubleOr(strings[27], 3.0);
            }

            if (slowMode) {

                double reductionAmount;
                try {
                    double a = owner.owner.settings.getDouble(strings[43], true);
                    reductionAmount = ((a) * 1.5);
                } catch (Exception e) {
                    reductionAmount = 1;
                }

                ItemStack leggings;
                if (player.hasPlayer() && (leggings = player.player.getEquipment().getLeggings()) != null
                        && leggings.getType().toString().toLowerCase().contains(strings[24])) {
                    Map<Enchantment, Integer> items = (leggings = player.player.getEquipment().getLeggings())
                            .getEnchantments();
                    for (Enchantment enchantment : items.keySet()) {
                        if (!enchantment.getName().toLowerCase().contains(strings[40])) {
                            continue;
                        }
                        int level = items.get(enchantment);
                        level += 2;
                        reductionAmount *= level;
                    }
                }
                //Base it off of what his speed limit would be
                float playerSpeed = 0.2F;
                if (player.hasPlayer()) {
                    playerSpeed = player.player.getWalkSpeed();
                }
                double newPad = reductionAmount * 2.0 * (playerSpeed * 5);
                //Never above the previous total
                if (newPad > totalDistance) {
                    newPad = totalDistance;
                }
                totalDistance = newPad;
            }
            if (stats.spread > 0) {
                double spreadValue = 0.55;
                double spreadEfficacy = spreadValue + ((1 - spreadValue)
                        - (1 - spreadValue) * (stats.spread / stats.maxRatio));

                totalDistance *= spreadEfficacy;
            }

            if (stats.threshold > 0) {
                overThreshold = true;
            }

            owner.owner.logger.log(player, strings[36] + totalDistance, LogLevel.DEVELOPER,
                    owner.owner.messagePrefix);

            //Now deal with effect potions
            if (player.hasPlayer()) {
                for (PotionEffect effect : player.player.getActivePotionEffects()) {

                    if (effect.getType().equals(PotionEffectType.SPEED)) {
                        double speedBonus = 2;
                        try {
                            speedBonus = owner.owner.settings.getDouble(strings[38], true);
                        } catch (Exception ignored) {
                        }
                        speedBonus *= effect.getAmplifier();
                        if (speedBonus < 1) {
                            speedBonus = 1;
                        }

                        speedBonus = 1.1 * speedBonus;
                        totalDistance += speedBonus;
                    }

                    if (owner.owner.config.effectCheckEnabled
                            && effect.getType().toString().toLowerCase().contains(strings[10])) {
                        double multiplier = 2.0 * (effect.getAmplifier() + 1);
                        if (enchantmentDod >= 1) {
                            enchantmentDod *= 13.4745;
                        }

                        if (fallReduced) {
                            totalDistance *= multiplier;
                        }
                        enchantmentDod *= multiplier;
                        owner.owner.logger.log(player, strings[41] + enchantmentDod, LogLevel.DEVELOPER,
                                owner.owner.messagePrefix);

                        totalDistance += enchantmentDod;
                    }
                }
            }
        }

        owner.owner.logger.log(player, strings[39] + totalDistance, LogLevel.DEVELOPER,
                owner.owner.messagePrefix);

        double jailFactor = 1.3;
        if (PluginCore2.config.isJailed(player)) {
            if (jailFactor < 1.0) {
                jailFactor = 1.0;
            }
            totalDistance *= 3.5;
        }
        totalDistance *= jailFactor;

        double maxRatio = stats.maxRatio;
        if (maxRatio > owner.owner.maxLimit) {
            owner.owner.maxLimit = maxRatio;
        }

        double percentOfMove = 0.0;
        if (stats.maxRatio > 0) {
            percentOfMove = stats.sumPoints / stats.maxRatio;
            if (Double.isNaN(percentOfMove)) {
                percentOfMove = 0.0;
            }
        }
        if (percentOfMove > 1.0) {
            percentOfMove = 1.0;
        }

        double tickDropDecoupler = 0.6;
        double bonusWeight = 0.05;
        double moveFactor = 0.35;
        double bonusFactor = stats.bonus;
        if (data.fallDistance > 0) {
            bonusFactor = 1.0;
        }
        if (bonusFactor > 1.0) {
            bonusFactor = 1.0;
        }
        bonusFactor = bonusWeight * bonusFactor;

        if (data.lastWarpTime > deadline) {
            totalDistance /= owner.owner.settings.getDoubleOr(strings[3], 1.5);
        } else {
            moveFactor *= percentOfMove;
        }

        totalDistance = totalDistance * (tickDropDecoupler + bonusFactor + moveFactor);

        data.turnSpeed = maxRatio / 2.0 * 0.75;
        if (data.lastSafeLocation != null) {
            data.lookDirection = location.toVector().subtract(data.lastSafeLocation.toVector()).normalize();
            data.upDirection = data.lastSafeLocation.toVector().subtract(location.toVector()).normalize();
        }

        if (maxRatio > PluginCore2.config.peakSpeed) {
            PluginCore2.config.peakSpeed = maxRatio;
        }
        if (player.hasPlayer() && player.player.isSneaking()) {
            PluginCore2.config.peakSpeed = 0;
        }
        if (player.hasPlayer() && player.player.isSprinting()) {
            PluginCore2.config.peakSpeed = 0;
        }

        double pumpkinMin = 0.1;
        try {
            pumpkinMin = owner.owner.settings.getDouble(strings[17], true);
        } catch (Exception e2) {
        }
        double pumpkinAdd = 0.6;
        try {
            pumpkinAdd = owner.owner.settings.getDoubleOr(strings[47], 2.0);
        } catch (Exception e2) {
        }

        double extraDistance = 0.0;
        boolean onLadder = false;
        if (data.ladderSpeed > 0) {
            onLadder = true;
        }

        if (player.hasPlayer() && owner.owner.isEnabledFor(player.player)) {
            totalDistance *= 1.2;
        }
        if (PluginCore2.chatRate > 0) {
            totalDistance *= 2;
        }
        if (onLadder) {
            totalDistance *= 1.6;
        }
        if (data.yawSpeed > 0.5) {
            totalDistance *= 2;
            if (onLadder) {
                totalDistance *= 3;
            }
        }

        boolean noGravity = exempt;
        if (noGravity) {
            noGravity = player.hasPlayer() && player.player.isSprinting()
                    && !PluginCore2.config.sprintPlayers.contains(player.getName()) && data.turnSpeed == 0;
        }
        if (owner.owner.settings.contains(strings[50]) && !owner.owner.settings.getBoolean(strings[13])) {
            noGravity = false;
        }

        // Scale by the player's movement speed attribute
        double speedFactor = 1.0;
        if (player.hasPlayer()) {
            try {
                speedFactor = player.player.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getValue() / 0.13;
                if (speedFactor < 1.0) {
                    speedFactor = 1.0;
                } else if (speedFactor > 1.1) {
                    speedFactor *= 1.05;
                }
            } catch (NoClassDefFoundError ignored) {
            }
        }

        double allowed = (totalDistance + extraDistance) * speedFactor;
        double allowedScaled = (totalDistance + extraDistance) * speedFactor * pumpkinAdd;
        double requiredDistance = allowed * timeElapsed;
        double requiredScaled = allowedScaled * timeElapsed;

        boolean violated = maxRatio > requiredDistance;
        if (!player.hasPlayer()) {
            Bukkit.getServer().broadcastMessage(String.valueOf(violated) + strings[42] + requiredDistance
                    + strings[31] + maxRatio);
        }
        boolean violatedScaled = maxRatio > requiredScaled;

        if (!violated && overThreshold) {
            double threshold = stats.threshold;
            double base = owner.owner.settings.getDoubleOr(strings[11], 1.0);
            if (data.lastSafeLocation != null && data.lastSafeLocation.getY() > data.lastSafeLocation.getBlockY() + 0.2) {
                base /= 4.0;
            }
            double thresholdAllowed = (base + extraDistance) * speedFactor;
            double thresholdAllowedScaled = (base + extraDistance) * speedFactor * pumpkinAdd;
            violated = threshold > thresholdAllowed * scale;
            violatedScaled = threshold > thresholdAllowedScaled * scale;
        }

        if (!player.hasPlayer()) {
            noGravity = false;
            Bukkit.getServer().broadcastMessage(String.valueOf(violated) + strings[31] + requiredDistance
                    + strings[31] + maxRatio);
            Bukkit.getServer().broadcastMessage(String.valueOf(violatedScaled) + strings[31] + requiredScaled
                    + strings[31] + maxRatio + strings[31] + noGravity);
        }

        if (violated || noGravity) {
            if (owner.owner.config.debugPlayers.contains(player.getName())) {
                player.player.sendMessage(strings[2] + maxRatio + strings[12] + totalDistance + strings[25]
                        + totalDistance * (1.0 + pumpkinMin));
            }

            double level = 1.0;
            if (!owner.owner.levels.containsKey(player.getName())) {
                owner.owner.levels.put(player.getName(), 1.0);
            } else {
                level = (Double) owner.owner.levels.get(player.getName());
                if (exempt) {
                    level += 0.1;
                } else {
                    level += 1.0;
                    int limit = owner.owner.settings.getInt(strings[14], true);
                    if (level >= limit) {
                        level += 1.0;
                    } else if (level > limit - owner.owner.settings.getDoubleOr(strings[4], 6)
                            && player.hasPlayer()) {
                        // Close to the limit: slow the player down
                        Vector velocity = player.player.getVelocity();
                        player.player.setVelocity(new Vector(velocity.getX() * 0.95, velocity.getY(),
                                velocity.getZ() * 0.95));
                    }
                }
                owner.owner.levels.put(player.getName(), level);

                String moveType = strings[51];
                if (slowMode) {
                    moveType = strings[48];
                }
                if (fallMode) {
                    moveType = strings[52];
                }
                if (heavyMode) {
                    moveType = strings[1];
                }
                if (exempt) {
                    moveType = strings[0];
                }
                if (lightMode) {
                    moveType = strings[18];
                }

                if (!player.hasPlayer()) {
                    DebugLog.instance.write(strings[15] + player.getName() + strings[46] + maxRatio);
                } else if (owner.owner.violationHandler.handle(player.player, strings[22], strings[16], moveType,
                        level, owner.owner.settings.getDouble(strings[5], true))) {
                    owner.owner.levels.put(player.getName(), 0.0);
                }
            }
            try {
                owner.owner.settings.getBoolean(strings[7]);
            } catch (Exception ignored) {
            }

            CheckStatus.current = CheckType.MOVEMENT;
            location.setDirection(player.getLocation().getDirection());
            if ((level >= owner.owner.settings.getInt(strings[28], true) || violatedScaled) && player.hasPlayer()
                    && !PluginCore2.config.isImmune(player.player)) {
                data.lastFrom = stats.from;
                data.lastTo = stats.to;
                if (owner.owner.settings.contains(strings[19])) {
                    if (owner.owner.settings.getDouble(strings[9]) > 0.0) {
                        player.player.damage(owner.owner.settings.getDouble(strings[9]) * 2.0);
                    }
                } else {
                    player.player.damage(4.0);
                }
            }
        } else {
            data.lastLocation = player.getLocation();
            if (player.hasPlayer()) {
                data.eyeLocation = player.player.getEyeLocation();
            } else {
                data.eyeLocation = player.getLocation().add(0.0, 1.9, 0.0);
            }

            // Report the remaining level and drop it once handled
            if (owner.owner.levels.containsKey(player.getName())) {
                double doubleValue = (Double) owner.owner.levels.get(player.getName());
                String moveType = strings[16];
                if (slowMode) {
                    moveType = strings[32];
                }
                if (fallMode) {
                    moveType = strings[21];
                }
                if (heavyMode) {
                    moveType = strings[8];
                }
                if (exempt) {
                    moveType = strings[45];
                }
                if (lightMode) {
                    moveType = strings[33];
                }

                if (player.hasPlayer() && owner.owner.violationHandler.handle(player.player, strings[34],
                        strings[16], moveType, doubleValue, owner.owner.settings.getDouble(strings[26], true))) {
                    owner.owner.levels.remove(player.getName());
                }
                if (doubleValue < 0.0) {
                    owner.owner.levels.remove(player.getName());
                }
            }
        }

        owner.owner.lastRun = System.currentTimeMillis();
    }
}
