// Stand-in for the server API: what a click does with the items.
package org.bukkit.event.inventory;

public enum InventoryAction {
    PICKUP_ALL, PICKUP_HALF, HOTBAR_SWAP, COLLECT_TO_CURSOR
}
