/*
 * Holds a location and material rebuilt from a stored entry, together with the manager that made
 * it, for BlockChangeTask to send.
 */
package ixveza;

import org.bukkit.Location;
import org.bukkit.Material;

public class BlockSnapshot {

    final BlockDataManager manager;
    Location location;
    Material material;

    public BlockSnapshot(BlockDataManager manager, Location locationIn, Material materialIn) {
        this.manager = manager;
        location = locationIn;
        material = materialIn;
    }
}
