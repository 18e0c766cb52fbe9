// Stand-in for the server API: parts of an item's tooltip that can be hidden.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ATTRIBUTES, HIDE_ADDITIONAL_TOOLTIP
}
