// Stand-in for the server API: a few of the game's particles.
package org.bukkit;

public enum Particle {
    HAPPY_VILLAGER, FLAME
}
