// Stand-in for the server API: something with an id and a place in a world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private final Location location;

    public Entity(Location location) {
        this.location = location;
    }

    public UUID getUniqueId() {
        return this.uniqueId;
    }

    public World getWorld() {
        return this.location.world();
    }

    /** Immutable, so already a copy the caller may add to. */
    public Location getLocation() {
        return this.location;
    }
}
