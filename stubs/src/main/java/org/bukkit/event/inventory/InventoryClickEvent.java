// Stand-in for the server API: a click on a slot of an open screen.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final Inventory clickedInventory;
    private final int slot;
    private final InventoryAction action;
    private final int hotbarButton;
    private final ItemStack cursor;

    /** hotbarButton is the number key pressed (0-8), or -1 for none. */
    public InventoryClickEvent(InventoryView view, Inventory clickedInventory, int slot, InventoryAction action,
                               int hotbarButton, ItemStack cursor) {
        super(view);
        this.clickedInventory = clickedInventory;
        this.slot = slot;
        this.action = action;
        this.hotbarButton = hotbarButton;
        this.cursor = cursor;
    }

    public HumanEntity getWhoClicked() {
        return getView().getPlayer();
    }

    public Inventory getClickedInventory() {
        return this.clickedInventory;
    }

    /**
     * Only one slot number is kept, with no separate raw slot as Bukkit has.
     */
    public int getSlot() {
        return this.slot;
    }

    public InventoryAction getAction() {
        return this.action;
    }

    public int getHotbarButton() {
        return this.hotbarButton;
    }

    public ItemStack getCursor() {
        return this.cursor;
    }
}
