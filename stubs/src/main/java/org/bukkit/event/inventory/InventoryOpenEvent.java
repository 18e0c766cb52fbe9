// Stand-in for the server API: a screen is about to open; cancelled, it stays shut.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryOpenEvent extends InventoryInteractEvent {

    public InventoryOpenEvent(InventoryView view) {
        super(view);
    }

    public Inventory getInventory() {
        return getView().getTopInventory();
    }

    public HumanEntity getPlayer() {
        return getView().getPlayer();
    }
}
