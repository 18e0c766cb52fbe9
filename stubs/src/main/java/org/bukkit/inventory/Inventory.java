// Stand-in for the server API: a fixed number of item slots.
package org.bukkit.inventory;

public class Inventory {
    private final ItemStack[] items;

    public Inventory(int size) {
        this.items = new ItemStack[size];
    }

    public int getSize() {
        return this.items.length;
    }

    public ItemStack getItem(int slot) {
        return this.items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        this.items[slot] = item;
    }

    /** A new array holding the slots' own stacks, so editing a stack edits the slot. */
    public ItemStack[] getContents() {
        return this.items.clone();
    }

    public void setContents(ItemStack[] contents) {
        System.arraycopy(contents, 0, this.items, 0, this.items.length);
    }
}
