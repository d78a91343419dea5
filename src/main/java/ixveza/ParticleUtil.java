package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;

public class ParticleUtil implements Listener {

    public static ParticleUtil instance;

    public ParticleUtil() {
        instance = this;
        registerListeners();
    }

    /**
     * Teleports the player to the given location unless the given time lies between an earlier
     * recorded time and the moment of that earlier teleport.
     * @param p The player to teleport
     * @param loc The location to teleport the player to
     * @param kind Shown in the debug message
     * @param usec The time to check and record
     * @return Whether the player was teleported
     */
    public boolean tryTeleport(final Player p, Location loc, String kind, long usec) {
        if (PluginCore2.settings.exemptNames.contains(p.getName()))
            p.sendMessage(p.getName() + messages[4] + kind);
        boolean allow = true;
        final PlayerState state = PlayerState.find(p);
        Set<Long> offenses = new HashSet<Long>();
        for (long t : state.blockBreaks.keySet())
            if (t < System.nanoTime() - entryLifetimeNanos * 10)
                offenses.add(t);
            else if (usec > state.blockBreaks.get(t) && usec < t)
                allow = false;
        for (long offense : offenses)
            state.blockBreaks.remove(offense);
        if (!allow) {
            if (PluginCore2.settings.exemptNames.contains(p.getName()))
                p.sendMessage(messages[3]);
        } else {
            teleporting = true;
            p.teleport(loc);
            teleporting = false;
            state.blockBreaks.put(System.nanoTime(), usec);
        }
        return allow;
    }

    boolean teleporting = false;
    Long entryLifetimeNanos = 1000000000L;

    private static final String[] messages;

    static {
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 12;
        int index = -1;
        int key = 27;
        boolean lastPart = false;
        while (true) {
            index++;
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            // each character is xored with the part key and a value chosen by its position
            do {
                int mask;
                switch (pos % 7) {
                    case 0: mask = 26; break;
                    case 1: mask = 53; break;
                    case 2: mask = 52; break;
                    case 3: mask = 112; break;
                    case 4: mask = 111; break;
                    case 5: mask = 83; break;
                    default: mask = 36; break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            if (lastPart)
                break;
            packed = "";
            packedLength = packed.length();
            chunkLength = 9;
            index = -1;
            key = 114;
            lastPart = true;
        }
        messages = decoded;
    }

    @EventHandler(priority= EventPriority.MONITOR)
    public void onWorldChanged(PlayerChangedWorldEvent e) {
        PlayerState state = PlayerState.find(e.getPlayer());
        state.teleporting = true;
        state.locationIndex = 20;
    }

    @EventHandler(priority= EventPriority.MONITOR, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent e) {
        Player p = e.getPlayer();
        PlayerState state = PlayerState.find(p);
        if (e.getCause() == TeleportCause.UNKNOWN)
            return;
        state.lastBlockLocation = e.getTo();
        if (teleporting) state.blockCount++;
    }

    @EventHandler(priority= EventPriority.MONITOR)
    public void onRespawn(PlayerRespawnEvent e) {
        PlayerState state = PlayerState.find(e.getPlayer());
        state.lastBlockLocation = e.getRespawnLocation();
    }

    public void onPacket(PacketEvent event) {
        Player p = event.getPlayer();
        PacketContainer packet = event.getPacket().shallowClone();
        if (checkMove(p, packet))
            event.setCancelled(true);
    }

    public boolean checkMove(Player p, PacketContainer packet) {
        final double x = packet.getDoubles().read(0);
        final double y = packet.getDoubles().read(1);
        final double z = packet.getDoubles().read(2);
        if (p != null) {
            PlayerState state = PlayerState.find(p);

            if (state.locationIndex > 0) {
                state.locationIndex--;
            }

            Location sentTo = state.lastBlockLocation;
            if (sentTo == null) return false;
            final Location reported = new Location(state.lastBlockLocation.getWorld(), x, y, z);

            // the player has arrived at the location they were sent to
            if (state.lastBlockLocation.distance(reported) < 0.5) {
                state.heldSlot = 0;
                state.lastBlockLocation = null;
                if (PluginCore2.settings.exemptNames.contains(p.getName()))
                    p.sendMessage(messages[6]+state.blockCount);
                boolean fail = state.blockCount > 0;
                if (fail)
                    state.blockCount--;
                boolean exempt = PluginCore2.settings.exemptNames.contains(p.getName());
                if (exempt)
                    p.sendMessage(messages[1]+(fail ? messages[5] : messages[0]));
                for (Object check : Checker.checks.values()) {
                    ((Checker) check).onInteract(p, reported, fail);
                }
                return false;
            }

            state.heldSlot++;
            boolean fail = PluginCore2.settings.exemptNames.contains(p.getName());
            if (fail)
                p.sendMessage(messages[2]+state.heldSlot);
            if (state.heldSlot <= 20) return true;
            state.heldSlot = 0;
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(PluginCore2.plugin, new TeleportTask(this, p, state), 0);
            return true;
        }
        return false;
    }

    public void registerListeners() {
        PluginCore2.settings.protocolManager.addPacketListener(new RelayReceiveListener(this, PluginCore2.plugin, ListenerPriority.LOW,
                new PacketType[]{PacketType.Play.Client.POSITION}));
        PluginCore2.settings.protocolManager.addPacketListener(new SecondRelayReceiveListener(this, PluginCore2.plugin, ListenerPriority.LOW,
                new PacketType[]{PacketType.Play.Client.POSITION_LOOK}));
    }


}
