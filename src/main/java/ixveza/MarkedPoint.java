/*
 * Holds a marked location with visible and locked flags and its manager; the constructor sets both
 * flags, replacing their false defaults.
 */
package ixveza;

import org.bukkit.Location;

public class MarkedPoint {

    public Location location;
    boolean visible = false;
    boolean locked = false;
    final BlockDataManager manager;

    public MarkedPoint(BlockDataManager manager, Location location, boolean visible, boolean locked) {
        this.manager = manager;
        this.location = location;
        this.visible = visible;
        this.locked = locked;
    }
}
