// Stand-in for the server API: one trade offer and how often it was used.
package org.bukkit.inventory;

public class MerchantRecipe {
    private final ItemStack result;
    private int uses;

    /** maxUses is not modelled here. */
    public MerchantRecipe(ItemStack result, int maxUses) {
        this.result = result;
    }

    public ItemStack getResult() {
        return this.result;
    }

    public int getUses() {
        return this.uses;
    }

    public void setUses(int uses) {
        this.uses = uses;
    }
}
