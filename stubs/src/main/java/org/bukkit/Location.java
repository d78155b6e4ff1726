// Stand-in for the Paper API (org.bukkit.Location): only the members LunarKits and the stand-in server call.
package org.bukkit;

/** A position in a world. */
public class Location {

    private final World world;
    private double x;
    private double y;
    private double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    /** Moves this location and returns it. */
    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z);
    }

    /**
     * The worlds are ignored here, unlike Bukkit, which throws when they differ.
     */
    public double distanceSquared(Location other) {
        return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z);
    }

    @Override
    public String toString() {
        return world.getName() + " " + x + "," + y + "," + z;
    }
}
