package ixveza;

import org.bukkit.Location;

public class LocationMath {
	/**
	 * Gets the vertical angle of <tt>a</tt> relative to <tt>b</tt>
	 * @param a Location a
	 * @param b Location b
	 * @return The angle in degrees
	 */
	public static double verticalAngle(Location a, Location b) {
		return ( Math.abs( Math.toDegrees( Math.atan2( a.getY()-b.getY(), Math.hypot( a.getX()-b.getX(), a.getZ()-b.getZ() ) ) ) ) );
	}
}
