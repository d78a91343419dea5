/*
 * Responds to riptide launches by finding each enchantment on the used item whose string form
 * contains enchantTag and turning its level into a push and a damage figure. The push goes to
 * ParticleHub.motion. When the player looks upward, vertical velocity is added into the shared
 * riptideVelocities map. The damage is taken from every tracked entity's amount and recorded on
 * PlayerState. RiptideResetTask, scheduled 20 ticks later, undoes the activeRiptides increment.
 */
package ixveza;

import java.util.Iterator;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRiptideEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class RiptideListener implements Listener
{
    @EventHandler
    public void onPlayerRiptide(PlayerRiptideEvent e)
    {
        Player player = e.getPlayer();
        boolean active = Flags.isActive();
        ItemStack item = e.getItem();
        Map<Enchantment, Integer> enchantments = item.getEnchantments();
        // Both loops share this one iterator, so any enchantment the first loop consumes is never
        // seen by the second.
        Iterator<Enchantment> iterator = enchantments.keySet().iterator();
        if (!active)
        {
            // walks the enchantments without applying them and stops once a non-matching one was the last
            while (iterator.hasNext())
            {
                Enchantment enchantment = iterator.next();
                if (!enchantment.toString().contains(enchantTag))
                {
                    if (!iterator.hasNext())
                    {
                        break;
                    }
                }
            }
        }
        // When inactive, the loop above exits only once hasNext is false, so this body never runs
        // and nothing is applied.
        while (iterator.hasNext())
        {
            Enchantment enchantment = iterator.next();
            if (enchantment.toString().contains(enchantTag))
            {
                // The stored level is raised by one before use: a stored level of 2 gives level 3
                // and damage 3 * 6 + 3 = 21.
                int level = enchantments.get(enchantment) + 1;
                double damage = level * 6 + 3;

                PlayerState playerState = PlayerState.get(player);
                Vector push = player.getLocation().getDirection();
                // getDirection returns a unit vector, so the push length is 0.9 per level, for
                // example 2.7 at level 3.
                push.multiply(0.9d * level);
                ParticleHub.motion.apply(player, player.getLocation(), push.getX(), push.getY(), push.getZ());

                // vertical part of the look direction: positive when looking up, negative when looking down
                double lookY = player.getEyeLocation().getDirection().getY();
                if (lookY > 0d)
                {
                    // Looking up is boosted by 0.5 and capped at 1: lookY 0.3 becomes 0.8, while
                    // 0.7 becomes 1.2 and is clamped to 1.
                    lookY += 0.5d;
                    if (lookY > 1)
                    {
                        lookY = 1d;
                    }
                    // Without an existing entry the base is the player's current Y coordinate and
                    // X and Z stay 0. With an entry, its stored Y is the base, so repeated
                    // launches stack; a stored Y of 5 with damage 21 and lookY 1 gives 26.
                    double rY = player.getLocation().getY();

                    Vector riptideVelocity = new Vector(0, 0, 0);
                    if (PluginCore2.instance.riptideVelocities.containsKey(player.getName()))
                    {
                        riptideVelocity = (Vector) PluginCore2.instance.riptideVelocities.get(player.getName());
                        rY = riptideVelocity.getY();
                    }
                    riptideVelocity.setY(rY + damage * lookY);
                    PluginCore2.instance.riptideVelocities.put(player.getName(), riptideVelocity);
                }

                for (Object tracked : playerState.trackedEntities)
                {
                    ((TrackedEntity2) tracked).amount -= damage;
                }
                // activeRiptides counts launches still inside their 20-tick window, and
                // riptidePower keeps only the latest damage.
                ++playerState.activeRiptides;
                playerState.riptidePower = damage;
                Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(PluginCore2.plugin, new RiptideResetTask(this, playerState), 20L);
            }
        }
    }

    private static final String enchantTag;
    /**
     * Builds enchantTag once per class load by XOR-ing each character with c ^ mask, where mask
     * cycles on index mod 7 and index 6 keeps 8.
     */
    static
    {
        // XOR-decodes the tag matched against enchantment names
        String s = "";
        char c = 56;
        char[] fr = s.toCharArray();
        int i = 0;
        do
        {
            char mask = 8;
            switch(i%7)
            {
                case 0:
                    mask = 121;
                    break;
                case 1:
                    mask = 49;
                    break;
                case 2:
                    mask = 51;
                    break;
                case 3:
                    mask = 33;
                    break;
                case 4:
                    mask = 108;
                    break;
                case 5:
                    mask = 27;
                    break;
            }
            fr[i] = (char)(fr[i] ^ (c ^ mask));
            i++;
        }
        while (i < fr.length);
        s = new String(fr).intern();

        enchantTag = s;
    }
}
