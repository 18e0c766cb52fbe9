// Stand-in for the server API: an enchantment under its minecraft: key.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public final class Enchantment {
    /**
     * Only these three enchantments exist here, unlike Bukkit's full set.
     */
    public static final Enchantment SHARPNESS = new Enchantment("sharpness", 5);
    public static final Enchantment FIRE_ASPECT = new Enchantment("fire_aspect", 2);
    public static final Enchantment MENDING = new Enchantment("mending", 1);

    private final NamespacedKey key;
    private final int maxLevel;

    private Enchantment(String key, int maxLevel) {
        this.key = new NamespacedKey("minecraft", key);
        this.maxLevel = maxLevel;
    }

    public NamespacedKey getKey() {
        return this.key;
    }

    @Override
    public String toString() {
        return this.key.getKey();
    }

    public int getMaxLevel() {
        return this.maxLevel;
    }
}
