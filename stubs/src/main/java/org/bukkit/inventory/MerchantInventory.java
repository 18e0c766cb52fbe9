// Stand-in for the server API: the 3 slots of a trade screen and whose trades it shows.
package org.bukkit.inventory;

public class MerchantInventory extends Inventory {
    private final Merchant merchant;

    public MerchantInventory(Merchant merchant) {
        super(3);
        this.merchant = merchant;
    }

    public Merchant getMerchant() {
        return this.merchant;
    }
}
