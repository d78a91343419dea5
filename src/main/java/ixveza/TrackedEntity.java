/*
 * TrackedEntity is a mutable holder for an entity and the state kept about it: its flags, its
 * world, its type, a count, and an origin and target location. The two locations are private. They
 * are read only through getLocation and written through the two setters.
 */
package ixveza;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class TrackedEntity {
    	public Entity entity;
    	/**
    	 * ready and active start false and are not set by the constructor. paused is assigned from
    	 * its parameter there.
    	 */
    	public boolean alive, persistent, silent, invulnerable, ready = false, active = false, paused = false;
    	public World world;
    	private Location origin, target;
    	public EntityType entityType;
    	public int count;
    	final FlagProvider owner;
    	public TrackedEntity(FlagProvider owner, Entity entity, boolean alive, boolean persistent, World world, Location origin, Location target, boolean silent, boolean invulnerable, boolean paused, EntityType entityType, int count) {
    		this.owner = owner;
    		this.entity = entity;
    		this.alive = alive;
    		this.persistent = persistent;
    		this.world = world;
    		this.origin = origin;
    		this.target = target;
    		this.silent = silent;
    		this.invulnerable = invulnerable;
    		this.entityType = entityType;
    		this.count = count;
    		this.paused = paused;
    	}

		/**
		 * true returns the target and false returns the origin. Each is cloned, so a caller can
		 * move the returned Location without changing the stored one.
		 */
		public Location getLocation(boolean targetIngredient) {
			if(targetIngredient) return target.clone();
			return origin.clone();
		}

		/**
		 * The given reference itself is stored, so later changes to that Location object also
		 * change this entity's origin. setTarget works the same way.
		 */
		public void setOrigin(Location location) {
			this.origin = location;
		}

		public void setTarget(Location loc) {
			this.target = loc;
		}
    }
