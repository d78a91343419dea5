/*
 * Approximates an entity's box as min and max corners around its location, then tests whether a
 * point lies inside. Each type sets a horizontal half-width, applied to X and Z in both
 * directions, and a height added only to Y, so min sits at the feet. contains compares against
 * both corners inclusively.
 */
package ixveza;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class EntityBounds {
	public final Location max;
	public final Location min;
	
	public EntityBounds(Entity entity)
	{
		// Players take this branch only when PluginCore2.getValue() is non-null; otherwise they
		// reach the final else, which gives the same box. Example: a player at (10, 64, 10) gets
		// min (9.7, 64, 9.7) and max (10.3, 65.95, 10.3).
		if (PluginCore2.getValue() != null && entity.getType().equals(EntityType.PLAYER))
		{
			// getLocation is called once per corner because add and subtract change the Location
			// they act on, so one shared object would make min and max identical.
			min = entity.getLocation().subtract(0.3, 0, 0.3);
			max = entity.getLocation().add(0.3, 1.95, 0.3);
		}
		else if (entity.getType().equals(EntityType.WOLF))
		{
			min = entity.getLocation().subtract(0.3, 0, 0.3);
			max = entity.getLocation().add(0.3, 0.8, 0.3);
		}
		else if (entity.getType().equals(EntityType.CHICKEN))
		{
			min = entity.getLocation().subtract(0.2, 0, 0.2);
			max = entity.getLocation().add(0.2, 0.7, 0.2);
		}
		else if (entity.getType().equals(EntityType.ENDERMAN))
		{
			min = entity.getLocation().subtract(0.3, 0, 0.3);
			max = entity.getLocation().add(0.3, 2.9, 0.3);
		}
		else if (entity.getType().equals(EntityType.BAT))
		{
			min = entity.getLocation().subtract(0.25, 0, 0.25);
			max = entity.getLocation().add(0.25, 0.9, 0.25);
		} 
		else if (entity.getType().equals(EntityType.WOLF))
		{
			min = entity.getLocation().subtract(0.3, 0, 0.3);
			max = entity.getLocation().add(0.3, 0.425, 0.3);
		}
		
		else if (entity.getType().equals(EntityType.WITHER))
		{
			min = entity.getLocation().subtract(0.45, 0, 0.45);
			max = entity.getLocation().add(0.45, 3.9, 0.45);
		}
		else if (entity.getType().equals(EntityType.GHAST))
		{
			min = entity.getLocation().subtract(2, 0, 2);
			max = entity.getLocation().add(2, 4, 2);
		}
		else if (entity.getType().equals(EntityType.SLIME) || entity.getType().equals(EntityType.MAGMA_CUBE))
		{
			min = entity.getLocation().subtract(0.3, 0, 0.3);
			max = entity.getLocation().add(0.3, 0.425, 0.3);
		}
		else if (entity.getType().equals(EntityType.SPIDER))
		{
			min = entity.getLocation().subtract(0.7, 0, 0.7);
			max = entity.getLocation().add(0.7, 0.9, 0.7);
		} 
		else if (entity.getType().equals(EntityType.CAVE_SPIDER))
		{
			min = entity.getLocation().subtract(0.35, 0, 0.35);
			max = entity.getLocation().add(0.35, 0.25, 0.35);
		} 
		else if (entity.getType().equals(EntityType.HORSE))
		{
			min = entity.getLocation().subtract(0.7, 0, 0.7);
			max = entity.getLocation().add(0.7, 1.6, 0.7);
		}
		else
		{
			min = entity.getLocation().subtract(0.3, 0, 0.3);
			max = entity.getLocation().add(0.3, 1.95, 0.3);
		}
	}
	
	/**
	 * Takes max before min and does not check their order; if any min coordinate exceeds its max,
	 * contains returns false for every point.
	 */
	public EntityBounds(Location max, Location min) {
		this.max = max;
		this.min = min;
	}
	
	public boolean contains(Location loc) {
		if (PluginCore2.getValue() != null) {
			return loc.getX() <= this.max.getX() && loc.getY() <= this.max.getY() && loc.getZ() <= this.max.getZ()
					&& loc.getX() >= this.min.getX() && loc.getY() >= this.min.getY() && loc.getZ() >= this.min.getZ();
		}
		// Same inclusive test as above, checked one axis bound at a time, so a point exactly on a
		// face counts as inside.
		if (loc.getX() > this.max.getX()) {
			return false;
		}
		else if (loc.getY() > this.max.getY()) {
			return false;
		}
		else if (loc.getZ() > this.max.getZ()) {
			return false;
		}
		else if (loc.getX() < this.min.getX()) {
			return false;
		}
		else if (loc.getY() < this.min.getY()) {
			return false;
		}
		else if (loc.getZ() < this.min.getZ()) {
			return false;
		}
		return true;
	}

	public Location getMax() {
		return this.max;
	}

	public Location getMin() {
		return this.min;
	}
}
