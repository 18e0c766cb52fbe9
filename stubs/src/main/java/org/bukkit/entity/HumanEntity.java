// Stand-in for the server API: a human with an inventory and the screen it has open.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends Entity {
    private final PlayerInventory inventory = new PlayerInventory();
    private InventoryView openView;

    public HumanEntity(Location location) {
        super(location);
    }

    public PlayerInventory getInventory() {
        return this.inventory;
    }

    /** The open screen, or null when none is open. */
    public InventoryView getOpenInventory() {
        return this.openView;
    }

    /** Not opened when a listener cancels the open event. */
    public InventoryView openMerchant(Merchant merchant, boolean force) {
        InventoryView view = new InventoryView(new MerchantInventory(merchant), (Player) this);
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return null;
        }
        this.openView = view;
        return view;
    }

    public void closeInventory() {
        InventoryView view = this.openView;
        if (view != null) {
            this.openView = null;
            Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(view));
        }
    }
}
