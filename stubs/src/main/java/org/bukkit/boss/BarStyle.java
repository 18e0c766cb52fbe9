// Stand-in for the server API: the style of a boss bar.
package org.bukkit.boss;

public enum BarStyle {
    SOLID
}
