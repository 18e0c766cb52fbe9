// Stand-in for the server API: a boss bar's effect on the sky.
package org.bukkit.boss;

public enum BarFlag {
    DARKEN_SKY
}
