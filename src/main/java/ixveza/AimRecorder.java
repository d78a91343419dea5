/*
 * Estimates how fast a player turns their view before an attack and hands each estimate to a
 * background training task. Outgoing packets whose type name contains a lookup string are queued
 * in the player's state, and the queue is trimmed to its newest two entries. When an incoming
 * USE_ENTITY packet reports an attack, analyzeAim turns the queued angles into direction vectors
 * and sums how far they moved. It then appends that total to the player's sample list and
 * schedules an async TrainingTask with a clone of that list.
 */
package ixveza;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.WrappedEnumEntityUseAction;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

// Records the aim changes between attacks, based on the player's
// recently recorded rotation packets.
public class AimRecorder extends ListenerRegistry
{
    public AimRecorder(KillauraMLPlugin plugin, JavaPlugin javaPlugin)
    {
        // The static priority field is read here when the object is built, and the listener is
        // registered under the third lookup string.
        super(plugin, javaPlugin, priority, strings[2]);
    }

    public static boolean enabled2 = false;
    public static final int priority = 0;

    // Keeps only the last few matching packets per player.
    @Override
    public void onPacketSent(PacketEvent event)
    {
        Player p = event.getPlayer();
        final PacketContainer packet = event.getPacket();

        if (!PlayerState.hasData(p)) return;
        final PlayerState state = PlayerState.find(p);

        // The packet type name is lowercased before the match, so the lookup string must be
        // lowercase to ever match.
        if (event.getPacketType().toString().toLowerCase().contains(strings[1]))
        {
            state.lastVelocities.add(packet);

            // Trims from the front until fewer than three remain, so the newest two packets are
            // kept; for example, adding a third packet to two removes the oldest, leaving two.
            while (true)
            {
                if (state.lastVelocities.size() < 3)
                {
                    return;
                }
                else
                {
                    state.lastVelocities.remove(0);
                }
            }
        }
    }

    @Override
    public void handlePacket(PacketEvent event)
    {
        // Config key from the lookup table; a missing key counts as enabled.
        if (!Scheduler.config.getBoolean(strings[0], true)) return;
        final PacketContainer packet = event.getPacket();
        Player p = event.getPlayer();
        if (Scheduler.isExempt(p)) return;

        if (event.getPacketType() != PacketType.Play.Client.USE_ENTITY) return;

        if (PluginCore2.ignoredPlayers.contains(p.getName())) return;

        EnumWrappers.EntityUseAction action = null;
        // Two reading methods are tried because either may fail; the attack check returns only
        // when neither yields an action.
        try { action = packet.getEntityUseActions().read(0); } catch (Exception e) {}
        WrappedEnumEntityUseAction wrappedAction = null;
        try { wrappedAction = packet.getEnumEntityUseActions().read(0); } catch (Exception | Error e) {}
        if (action == null) {
            if (wrappedAction == null) return;
            action = wrappedAction.getAction();
        }

        if (!action.equals(EnumWrappers.EntityUseAction.ATTACK)) return;

        analyzeAim(p);
    }

    public void analyzeAim(Player p)
    {
        if (!PlayerState.hasData(p)) return;

        final PlayerState state = PlayerState.find(p);

        List<Double> speeds = new ArrayList(); // Aim speed

        Vector aim = null;
        for (PacketContainer packet : state.lastVelocities)
        {
            // The first float field is applied as pitch and the second as yaw, on the location
            // returned by getLocation.
            float ypitch = packet.getFloat().read(0);
            float yaxi = packet.getFloat().read(1);
            Location loc = p.getLocation();
            loc.setPitch(ypitch);
            loc.setYaw(yaxi);

            // The first packet only sets the reference direction
            if (aim == null)
            {
                aim = loc.getDirection();
                continue;
            }
            Vector aimChange = aim.subtract(loc.getDirection());

            // The change is measured as the sum of absolute components, for example a difference
            // of (0.1, -0.2, 0.05) gives 0.35.
            speeds.add(Math.abs(aimChange.getX()) + Math.abs(aimChange.getY()) + Math.abs(aimChange.getZ()));
        }

        double speed = Math.abs(sumAbsolute(speeds));

        // A NaN total is dropped here so it never reaches the sample list or the task.
        if (Double.isNaN(speed)) return; // NaN samples are skipped

        state.speedSamples.add(speed);
        // The task gets the clone rather than speedSamples itself.
        List<Double> samples = (List<Double>)  state.speedSamples.clone();

        // A delay of zero runs the task at the scheduler's next opportunity, off the main thread.
        Bukkit.getScheduler().scheduleAsyncDelayedTask(PluginCore2.instance, new TrainingTask(this, p, samples), 0);
    }

    private static final String[] strings;

    static {
        // Builds the lookup table: each chunk's length comes from the character before it, and
        // every character is XORed with a key cycling through seven values.
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '&';
        int offset = -1;
        outer:
        while (true)
        {
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int key;
                switch (index % 7)
                {
                    case 0:
                        key = 79;
                        break;
                    case 1:
                        key = 63;
                        break;
                    case 2:
                        key = 42;
                        break;
                    case 3:
                        key = 63;
                        break;
                    case 4:
                        key = 44;
                        break;
                    case 5:
                        key = 67;
                        break;
                    default:
                        key = 65;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (10 ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < encodedLength)
            {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            break outer;
        }
        strings = decoded;
        enabled2 = false;
    }
}
