// Stand-in for the server API: a player's 36 slots (0-8 the hotbar) and the off hand.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    private ItemStack offHand;

    public PlayerInventory() {
        super(36);
    }

    public ItemStack getItemInOffHand() {
        return this.offHand;
    }

    public void setItemInOffHand(ItemStack item) {
        this.offHand = item;
    }
}
