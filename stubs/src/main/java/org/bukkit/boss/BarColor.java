// Stand-in for the server API: the colour of a boss bar.
package org.bukkit.boss;

public enum BarColor {
    GREEN, RED
}
