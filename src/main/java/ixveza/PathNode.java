/*
 * Holds one moving point's state: its start, current, last and target locations, a velocity
 * vector, per-axis speeds, and status flags. When not disabled, the constructor copies the start
 * into the anchor, last and target locations. It also scales the horizontal part of
 * initialVelocity by 2.5 when grounded and 1.0 otherwise, keeping Y as given. setLocation moves
 * current, last and target together.
 */
package ixveza;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.Vector;

public class PathNode {
    public Vector direction = null;
    PlayerState owner = null;
    int counter = 0;
    int stage = 0;
    double speed = 1.0;
    double maxDistance = 5.0D;
    double velocityX = 0.0D;
    double velocityY = 0.0D;
    double velocityZ = 0.0D;
    Vector velocity;
    Location startLocation;
    Location location;
    final Location anchorLocation;
    Location targetLocation;
    Location lastLocation;
    LivingEntity target = null;
    boolean hit = false;
    boolean expired = false;
    boolean stuck = false;
    boolean collided = false;
    boolean finished = false;
    final PluginMain manager;

    public PathNode(PluginMain manager, LivingEntity target, Location start, Vector velocity, Vector initialVelocity, boolean grounded, PlayerState owner) {
        boolean disabled = Flags.isDisabled();

        this.manager = manager;

        if (!disabled) {
            if (target != null) {
                this.target = target;
            }

            this.owner = owner;
            startLocation = start;
            // startLocation and location share the caller's object, while anchor, last and target
            // are separate clones, so changes through location leave the anchor unchanged.
            anchorLocation = startLocation.clone();
            lastLocation = anchorLocation.clone();
            targetLocation = anchorLocation.clone();
            location = start;
            this.velocity = velocity;
        } else {
            // The final anchor must be assigned on every path, so it is null when disabled.
            anchorLocation = null;
        }

        double multiplier = 2.5D;
        if (!disabled) {
            if (!grounded) {
                multiplier = 1.0D;
            }

            // Example: grounded with initial (0.4, 0.2, -0.2) gives speeds (1.0, 0.2, -0.5).
            velocityX = initialVelocity.getX() * multiplier;
            velocityY = initialVelocity.getY();
            velocityZ = initialVelocity.getZ() * multiplier;
        }

        // Under global enablement, the shared flag becomes the inverse of the disabled value read
        // at entry.
        if (Checker.isEnabledGlobally()) {
            Flags.setEnabled(!disabled);
        }
    }

    /**
     * All three fields then reference the same object, so a later change through one is visible
     * through the others.
     */
    public void setLocation(Location location) {
        this.location = location;
        lastLocation = location;
        targetLocation = location;
    }
}
