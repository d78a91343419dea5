/*
 * Walks a player through a series of marked points, one per scheduler run, starting at
 * targetNames[5]. Each point is decoded by the arena manager into a location, where a marker mob
 * is held while the player watches in spectator mode. When the names run out, the mob lingers at
 * the last point for a set number of runs and is then removed. The recorded block locations are
 * then rewritten and the saved game mode in PlayerSettings is restored before the task cancels
 * itself. Which branches run depends on whether GameManager holds a guard table at that moment.
 */
package ixveza;

import java.util.Iterator;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

class PreviewTask extends BukkitRunnable
{
    /**
     * When Checker.isDisabled() is false, a fresh five-slot guard table is stored in GameManager,
     * and run() reads it back on every call.
     */
    PreviewTask(ArenaHandler handler, Player p, String[] s, String msg, List list, PlayerSettings settings)
    {
        owner = handler;
        spawnedEntity = null;
        stepIndex = 5;
        attempts = 0;
        spectating = false;
        lastLocation = null;
        player = p;
        targetNames = s;
        message = msg;
        locations = list;
        this.settings = settings;
        messageSent = false;
        if(!Checker.isDisabled())
        {
            GameManager.setGuard(new int[5]);
        }
    }

    public void run()
    {
        int guardTable[] = GameManager.getGuard();
        boolean locked = false;
        Location target;
        try
        {
            // deserializePoint turns the name at stepIndex into a location and a locked flag; the
            // flag later decides whether the mob swings its arm.
            MarkedPoint p = ArenaHandler.getManager(owner).deserializePoint(player.getWorld(), targetNames[stepIndex]);
            target = p.location;
            locked = p.locked;
        }
        catch(ArrayIndexOutOfBoundsException e)
        {
            // every point has been shown
            target = null;
        }
        if(target == null)
        {
            // progress is 1 once the closing message has gone out on an earlier run, so that
            // message is sent a single time.
            int progress = messageSent ? 1 : 0;
            if(guardTable != null)
            {
                if(progress == 0)
                {
                    player.sendMessage(new StringBuilder(messages[1]).append(message).toString());
                    messageSent = true;
                }
                // attempts counts the runs spent in this closing phase: runs with attempts 1 to 20
                // return early, and the run reaching 21 cleans up.
                attempts++;
                // The mob may have died or despawned between runs; it is respawned at the last
                // shown point, healed and held there.
                if(!spawnedEntity.isValid())
                {
                    spawnedEntity = ArenaHandler.getManager(owner).spawnMob(1, lastLocation);
                }
                spawnedEntity.setHealth(20D);
                spawnedEntity.teleport(lastLocation);
                // the last point stays on show for a while before cleaning up
                if(attempts <= 20)
                    return;
                spawnedEntity.remove();
                // It is also dropped from the manager's entities list so the manager stops
                // tracking it.
                ArenaHandler.getManager(owner).entities.remove(spawnedEntity);
                // Resetting progress to 0 lets exceptions from the block rewrite below be printed.
                progress = 0;
            }
            try
            {
                // restore the blocks that were changed for the preview
                Iterator yObj = locations.iterator();
                // yFlag alternates a hasNext test with an update step, so each recorded location
                // has its block state rewritten with force set to true.
                boolean yFlag = guardTable != null;
                while(true)
                {
                    if(yFlag)
                    {
                        if(!yObj.hasNext())
                            break;
                        yFlag = false;
                    } else
                    {
                        ((Location)yObj.next()).getBlock().getState().update(true);
                        yFlag = true;
                    }
                }
            }
            catch(Exception e)
            {
                if(guardTable != null && progress == 0)
                {
                    e.printStackTrace();
                }
            }
            // The mode saved on the first preview run is put back and then cleared, so a later
            // preview saves the player's mode afresh.
            if(guardTable != null && settings.gameMode != null)
                player.setGameMode(settings.gameMode);
            settings.gameMode = null;
            // cancel stops the scheduler from calling run again.
            cancel();
            player.sendMessage(messages[2]);
            // With a guard table the run ends here; without one it falls through to the stepping
            // code with a null target.
            if(guardTable != null)
                return;
        }
        boolean swing = spectating;
        if(guardTable != null)
        {
            // The first shown point switches the player to spectator, spawns the marker mob and
            // moves the player near it; spectating keeps this setup to one run.
            if(!spectating)
            {
                // The mode is saved only if none is stored yet, so a mode kept from an earlier
                // preview is not overwritten with SPECTATOR.
                if(settings.gameMode == null)
                    settings.gameMode = player.getGameMode();
                try
                {
                    player.setGameMode(GameMode.SPECTATOR);
                }
                catch(NoSuchFieldError z)
                {
                    // servers without a spectator mode
                }
                player.sendMessage(messages[0]);
                spawnedEntity = ArenaHandler.getManager(owner).spawnMob(1, target);
                spectating = true;
                // behind is 0.7 above the target minus its unit facing vector, e.g. target (0, 64,
                // 0) facing +z gives (0, 64.7, -1); the player is moved there only when more than
                // 17 blocks away.
                Location behind = target.clone().add(0.0D, 0.7D, 0.0D).subtract(target.getDirection());
                if(player.getLocation().distance(behind) > 17D)
                    player.teleport(behind);
                if(player.getAllowFlight())
                    player.setFlying(true);
            }
            if(!spawnedEntity.isValid())
                spawnedEntity = ArenaHandler.getManager(owner).spawnMob(2, target);
            // Zero fall distance, full health and a teleport on every run keep the mob at the
            // current point without fall damage.
            spawnedEntity.setFallDistance(0.0F);
            spawnedEntity.setHealth(20D);
            spawnedEntity.teleport(target);
            // Under a guard table the swing follows the point's locked flag; without one it keeps
            // the spectating value.
            swing = locked;
        }
        if(swing)
        {
            try
            {
                spawnedEntity.swingMainHand();
            }
            catch(NoSuchMethodError ignored)
            {
                // older servers lack this method
            }
        }
        // lastLocation feeds the closing phase, which holds the mob at the last point shown.
        lastLocation = target;
        stepIndex++;
    }

    final ArenaHandler owner;
    private final Player player;
    private final String targetNames[];
    private final String message;
    private final List locations;
    int stepIndex;
    int attempts;
    boolean spectating;
    LivingEntity spawnedEntity;
    Location lastLocation;
    boolean messageSent;
    private final PlayerSettings settings;
    /**
     * Entry 0 is sent when the preview starts, entry 1 prefixes the closing message, and entry 2
     * follows cleanup.
     */
    private static final String messages[];

    static
    {
        // decodes the message table
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first chunk is 20 characters long; each later chunk's length is read from the
        // character just before it, which offset++ then skips.
        char chunkLength = '\u0014';
        int offset = -1;
        while(true)
        {
            offset++;
            char[] data = packed.substring(offset, offset + chunkLength).toCharArray();
            int j = 0;
            do
            {
                int k;
                switch(j % 7)
                {
                case 0:
                    k = 95;
                    break;

                case 1:
                    k = 49;
                    break;

                case 2:
                    k = 117;
                    break;

                case 3:
                    k = 97;
                    break;

                case 4:
                    k = 90;
                    break;

                case 5:
                    k = 95;
                    break;

                default:
                    k = 35;
                    break;
                }
                // Each character is XORed with 7 ^ k, with k cycling through seven values by its
                // position in the chunk.
                data[j] = (char)(data[j] ^ (7 ^ k));
                j++;
            }
            while(j < data.length);
            decoded[count++] = new String(data).intern();
            if((offset += chunkLength) >= packedLength)
                break;
            chunkLength = packed.charAt(offset);
        }
        messages = decoded;
    }

}
