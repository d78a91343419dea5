package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class ReachCheck extends Checker implements Listener {
    public static ReachCheck instance;
    private static final String[] strings;

    // Builds the string table from the packed, XOR-encoded literals.
    static {
        String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = ' ';
        int position = -1;
        int key = 104;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 48;
                        break;
                    case 1:
                        mask = 6;
                        break;
                    case 2:
                        mask = 13;
                        break;
                    case 3:
                        mask = 1;
                        break;
                    case 4:
                        mask = 71;
                        break;
                    case 5:
                        mask = 6;
                        break;
                    default:
                        mask = 73;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0005';
            position = -1;
            key = 34;
            secondPart = true;
        }
        strings = decoded;
    }

    public ReachCheck(String name, String configName) {
        super(AbilityType.Angle, name, configName, strings[10]);
        super.registerListener(this);
        instance = this;
    }

    @Override
    public void init() {
    }

    @Override
    public void onDisable() {

    }

    @Override
    public void onJoin(Player player) {
    }

    public void onPacket(PacketEvent event) {
        if (!PacketQueueListener.getBoolean(strings[2], true)) {
            return;
        }
        PacketContainer packet = event.getPacket();
        Player p = event.getPlayer();
        if (isTracked(p)) {
            return;
        }
        if (event.getPacketType() == PacketType.Play.Client.USE_ENTITY) {
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(PluginCore2.plugin, new AttackPacketTask(this, packet, event), 0L);
        }
    }

    public void checkReach(Player shooter, Entity target) {
        PlayerState state = PlayerState.find(shooter);
        state.lastJumpTime = System.nanoTime();
        if (!config.players.contains(shooter)) {
            config.players.add(shooter);
        }
        if (!PacketQueueListener.isSettingEnabled(strings[7])) {
            return;
        }
        if (PluginCore2.exemptPlayers.contains(shooter.getName())) {
            return;
        }
        if (this.config.checkEnabled) {
            if (this.config.alertQueue.find(shooter)) {
                return;
            }
            if (PluginCore2.requireLineOfSight) {
                return;
            }
        }
        if (this.config.checkEnabled) {
            if (this.config.alertQueue.find(shooter)) {
                return;
            }
            if (PluginCore2.requireLineOfSight) {
                return;
            }
        }
        if (!(target instanceof LivingEntity)) {
            return;
        }
        LivingEntity targetEntity = (LivingEntity) target;
        if (config.ignoredTypes.contains(targetEntity.getType())) {
            return;
        }
        Location entityLocation = targetEntity.getLocation();

        Location blockLocation = shooter.getEyeLocation();
        Location directedLocation = blockLocation.add(blockLocation.getDirection().multiply(PluginCore2.scaleFor(entityLocation, blockLocation)));
        boolean enderman = targetEntity.getType().equals(EntityType.ENDERMAN);
        double distance = this.config.computeDistance(directedLocation, entityLocation, enderman ? 3 : 2);
        if (config.debugPlayers.contains(shooter.getName())) {
            shooter.sendMessage(strings[6] + distance);
        }
        final double padding = 1.5;
        final double maxSquared = PacketQueueListener.getDouble(strings[3], 1.8, true);
        if (distance > maxSquared) {
            if (config.interactSpeeds.containsKey(shooter.getName())) {
                double speed = (Double) config.interactSpeeds.get(shooter.getName());
                speed++;
                config.interactSpeeds.put(shooter.getName(), speed);
                AlertManager.alert(shooter, strings[1], strings[9], strings[8], speed, PacketQueueListener.getValue(strings[11], true));
            } else {
                config.interactSpeeds.put(shooter.getName(), 1D);
            }
        } else if (config.interactSpeeds.containsKey(shooter.getName())) {
            double speed = (Double) config.interactSpeeds.get(shooter.getName());
            speed = speed - PacketQueueListener.getDouble(strings[0], true);
            config.interactSpeeds.put(shooter.getName(), speed);
            if (speed < 0) {
                config.interactSpeeds.remove(shooter.getName());
            }
        }
        if (config.debugPlayers.contains(shooter.getName())) {
            shooter.sendMessage(strings[5] + config.interactSpeeds.get(shooter.getName()));
        }

        if (distance > maxSquared * padding && PacketQueueListener.isSettingEnabled(strings[4])) {
            int value = this.config.checkState(shooter);

            this.config.recordHit(shooter);
        }
    }
}
