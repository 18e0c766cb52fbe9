// Stand-in for the server API: a stack of items. getItemMeta gives a copy to edit and setItemMeta
// stores one; an ENCHANTED_BOOK's meta is an EnchantmentStorageMeta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return this.type;
    }

    public int getAmount() {
        return this.amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean hasItemMeta() {
        return this.meta != null;
    }

    public ItemMeta getItemMeta() {
        if (this.meta != null) {
            return this.meta.clone();
        }
        return this.type == Material.ENCHANTED_BOOK ? new EnchantmentStorageMeta() : new ItemMeta();
    }

    /**
     * Any meta is taken and true is always returned, while Bukkit returns false for meta that does
     * not fit the item.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(this.type, this.amount);
        copy.setItemMeta(this.meta);
        return copy;
    }
}
