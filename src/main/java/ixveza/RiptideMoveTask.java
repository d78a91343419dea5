/*
 * Runs a deferred landing check for one move event built by NoFallCheck. When Flags.isActive() is
 * false, it only stores the location one block below the player. Otherwise it acts only when the
 * player is on the ground at a new spot and is neither ignored nor exempt. Config flags then
 * choose between spawning a particle, with optional damage of the given amount, and cancelling the
 * stored move event, with optional damage of 1. Each penalty then raises the player's count in
 * moveCounts, and every penalty after the first is reported.
 */
package ixveza;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;

class RiptideMoveTask implements Runnable
{
    /**
     * Supplies the config and the checks object whose moveCounts map is shared across tasks.
     */
    final NoFallCheck owner;
    private final PlayerState playerState;
    private final Player player;
    private final double damage;
    private final PlayerMoveEvent moveEvent;

    RiptideMoveTask(NoFallCheck owner, PlayerState playerState, Player player, double damage, PlayerMoveEvent moveEvent)
    {
        this.owner = owner;
        this.playerState = playerState;
        this.player = player;
        this.damage = damage;
        this.moveEvent = moveEvent;
    }

    @Override
    public void run()
    {
        boolean active = Flags.isActive();
        if (!active)
        {
            // only records the block below, the comparison and ground check are evaluated but unused
            this.playerState.lastBlockBelow.equals(this.player.getLocation().add(0.0, -1.0, 0.0));
            this.player.isOnGround();
            this.playerState.lastBlockBelow = this.player.getLocation().add(0.0, -1.0, 0.0);
            return;
        }
        Location lastBelow = this.playerState.lastBlockBelow;
        boolean equalsOneBlockBelow = lastBelow != null && lastBelow.equals(this.player.getLocation().add(0.0, -1.0, 0.0));
        // Continues only after a landing at a new spot; a null lastBlockBelow counts as new.
        if (!this.player.isOnGround() || equalsOneBlockBelow)
        {
            return;
        }
        // Ignored or exempt players only get lastBlockBelow refreshed, with no penalty or count;
        // the penalty paths below leave lastBlockBelow unchanged.
        if (this.owner.checks.isIgnored(this.player) || this.owner.checks.isExempt(this.player))
        {
            this.playerState.lastBlockBelow = this.player.getLocation().add(0.0, -1.0, 0.0);
            return;
        }
        // keys[3] chooses the particle-marker path over cancelling the move event.
        if (this.owner.config.getBoolean(keys[3]))
        {
            ParticleUtil.instance.spawn(this.player, this.owner.checks.adjust(this.player.getLocation()).add(0.0, 1.0, 0.0), keys[2], System.nanoTime());
            if (this.owner.config.getBoolean(keys[5]) && !this.owner.checks.isProtected(this.player))
            {
                this.player.damage(this.damage);
            }
        }
        else
        {
            this.moveEvent.setCancelled(true);
            if (this.owner.config.getBoolean(keys[6]) && !this.owner.checks.isProtected(this.player))
            {
                this.player.damage(1.0);
            }
        }
        // The first penalty stores 1.0 without reporting; later ones add 1 and report the new
        // total, so the third penalty reports 3.0.
        if (this.owner.checks.moveCounts.containsKey(this.player.getName()))
        {
            double deathOld = (Double) this.owner.checks.moveCounts.get(this.player.getName()) + 1.0;
            this.owner.checks.moveCounts.put(this.player.getName(), deathOld);
            this.owner.checks.report(this.player, keys[1], keys[0], keys[0], deathOld, this.owner.config.getSetting(keys[4], true));
            return;
        }
        this.owner.checks.moveCounts.put(this.player.getName(), 1.0);
    }

    private static final String[] keys;
    /**
     * Each packed string is a run of segments, each read as the next segmentLength chars, then
     * XOR-ed with key ^ mask, with mask cycling on position mod 7. After a segment, the char at
     * pos gives the next length, and pos++ skips it: a 6-char first segment fills 0 to 5, its
     * successor's length sits at 6, and that segment starts at 7. The second string restarts with
     * length 19 and key 17, and results fill keys in order.
     */
    static
    {
        // decodes length-prefixed, XOR-masked entries from two packed strings
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = 6;
        int pos = -1;
        int key = 74;
        boolean secondPart = false;
        while (true)
        {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int j = 0;
            do
            {
                int mask;
                switch (j % 7)
                {
                    case 0:
                        mask = 95;
                        break;
                    case 1:
                        mask = 51;
                        break;
                    case 2:
                        mask = 27;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    case 4:
                        mask = 11;
                        break;
                    case 5:
                        mask = 97;
                        break;
                    default:
                        mask = 55;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            }
            while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < packedLength)
            {
                segmentLength = packed.charAt(pos);
                continue;
            }
            if (secondPart)
            {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            segmentLength = 19;
            pos = -1;
            key = 17;
        }
        keys = decoded;
    }
}
