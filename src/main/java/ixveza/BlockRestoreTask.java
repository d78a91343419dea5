/*
 * Resends one chunk snapshot to one player at a later tick. BlockSpoofTask schedules it right
 * after sending that snapshot, and it repeats the same plugin.sendChunkChanges call with the same
 * arguments.
 */
package ixveza;

import org.bukkit.ChunkSnapshot;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;

class BlockRestoreTask implements Runnable {

    final BlockSpoofTask owner;

    BlockRestoreTask(BlockSpoofTask owner, Player player, ChunkSnapshot snapshot, Material material, World world) {
        this.owner = owner;
        this.player = player;
        this.snapshot = snapshot;
        this.material = material;
        this.world = world;
    }

    private final Player player;
    private final ChunkSnapshot snapshot;
    private final Material material;
    private final World world;

    @Override
    public void run() {
        // The plugin is reached through the owning spoof task. The player, snapshot, material and
        // world are the values captured at scheduling time, so a world change after scheduling is
        // not seen.
        BlockSpoofTask.getPlugin(owner).sendChunkChanges(player, snapshot, material, world);
    }
}
