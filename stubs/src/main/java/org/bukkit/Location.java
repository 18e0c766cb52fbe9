// Stand-in for the server API: a point in a world.
package org.bukkit;

public record Location(World world, double x, double y, double z) {

    public Location add(double dx, double dy, double dz) {
        return new Location(this.world, this.x + dx, this.y + dy, this.z + dz);
    }

    @Override
    public String toString() {
        return "(" + this.x + ", " + this.y + ", " + this.z + ")";
    }
}
