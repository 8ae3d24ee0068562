/*
 * Stand-in for Paper's org.bukkit.Location. The stand-in server has no worlds, so a location is
 * only the coordinates a sound is played at.
 */
package org.bukkit;

public class Location {

    private final double x;
    private final double y;
    private final double z;

    public Location(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return x + "," + y + "," + z;
    }
}
