// Stand-in for the server API: a villager and its offers. A profession change clears the offers;
// a villager with a profession and no offers gets a fresh random set when they are next read.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.persistence.PersistentDataContainer;

public class Villager extends Entity implements Merchant {
    public enum Profession { NONE, LIBRARIAN }

    public enum Type { PLAINS, DESERT }

    private static final Random RANDOM = new Random();
    private static final Material[] GOODS = {Material.BOOK, Material.WHEAT, Material.BREAD};
    private static final Enchantment[] BOOKS = {Enchantment.SHARPNESS, Enchantment.FIRE_ASPECT, Enchantment.MENDING};

    private final PersistentDataContainer data = new PersistentDataContainer();
    private List<MerchantRecipe> recipes = new ArrayList<>();
    private Profession profession;
    private Type type = Type.PLAINS;
    private int level = 1;
    private int experience;

    public Villager(Location location, Profession profession) {
        super(location);
        this.profession = profession;
    }

    /** The live offers. */
    @Override
    public List<MerchantRecipe> getRecipes() {
        // Only reading the offers fills them here. A librarian gets two goods stacks of 1 to 16
        // and one book whose level is 1 to the enchantment's maximum, for example 1 to 5 for
        // sharpness.
        if (this.recipes.isEmpty() && this.profession != Profession.NONE) {
            for (int i = 0; i < 2; i++) {
                Material good = GOODS[RANDOM.nextInt(GOODS.length)];
                this.recipes.add(new MerchantRecipe(new ItemStack(good, 1 + RANDOM.nextInt(16)), 12));
            }
            if (this.profession == Profession.LIBRARIAN) {
                Enchantment enchantment = BOOKS[RANDOM.nextInt(BOOKS.length)];
                ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
                EnchantmentStorageMeta meta = (EnchantmentStorageMeta) book.getItemMeta();
                meta.addStoredEnchant(enchantment, 1 + RANDOM.nextInt(enchantment.getMaxLevel()), false);
                book.setItemMeta(meta);
                this.recipes.add(new MerchantRecipe(book, 12));
            }
        }
        return this.recipes;
    }

    public void setRecipes(List<MerchantRecipe> recipes) {
        this.recipes = new ArrayList<>(recipes);
    }

    public Profession getProfession() {
        return this.profession;
    }

    public void setProfession(Profession profession) {
        if (profession != this.profession) {
            this.recipes.clear();
        }
        this.profession = profession;
    }

    public Type getVillagerType() {
        return this.type;
    }

    public void setVillagerType(Type type) {
        this.type = type;
    }

    public int getVillagerLevel() {
        return this.level;
    }

    public void setVillagerLevel(int level) {
        this.level = level;
    }

    public int getVillagerExperience() {
        return this.experience;
    }

    public void setVillagerExperience(int experience) {
        this.experience = experience;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return this.data;
    }
}
