/*
 * Villager trade rerolls are gated and paid for with emeralds. isLocked marks a villager as
 * permanently locked once it has traded or progressed. rerollTrades refreshes offers only for
 * unlocked villagers and keeps the villager's type, profession, level and experience. charge takes
 * emeralds up to the configured cost without checking the total, so calling canAfford first is
 * what keeps a player from paying only part of it.
 */
package me.PelvaVia.service;

import java.lang.reflect.Method;
import java.util.List;

import me.PelvaVia.Main;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class RerollService {
    private final Main plugin;
    private final NamespacedKey lockKey;

    public RerollService(Main plugin, NamespacedKey lockKey) {
        this.plugin = plugin;
        this.lockKey = lockKey;
    }

    /**
     * The lock check also writes the lock. Once any trade has been used, or level or experience
     * has risen, the flag is stored, so the villager stays locked even after those values change.
     */
    public boolean isLocked(Villager villager) {
        PersistentDataContainer pdc = villager.getPersistentDataContainer();
        if (pdc.has(lockKey, PersistentDataType.BYTE)) {
            return true;
        }

        boolean hasUsedTrade = villager.getRecipes().stream().anyMatch(recipe -> recipe.getUses() > 0);
        boolean hasProgression = villager.getVillagerLevel() > 1 || villager.getVillagerExperience() > 0;

        if (!hasUsedTrade && !hasProgression) {
            return false;
        }

        pdc.set(lockKey, PersistentDataType.BYTE, (byte) 1);
        return true;
    }

    /**
     * isLocked already stores the flag whenever it returns true, so this set only repeats that
     * write.
     */
    public void markLockedIfNeeded(Villager villager) {
        if (!isLocked(villager)) {
            return;
        }
        villager.getPersistentDataContainer().set(lockKey, PersistentDataType.BYTE, (byte) 1);
    }

    /**
     * A cost of zero or less is free. Otherwise emeralds are summed across stacks and the loop
     * returns as soon as the cost is reached. For example, with a cost of 10 and stacks of 4 and
     * 8, it returns true at the second stack.
     */
    public boolean canAfford(Player player) {
        int cost = plugin.settings().emeraldCost();
        if (cost <= 0) {
            return true;
        }

        int emeralds = 0;
        for (ItemStack stack : player.getInventory().getContents()) {
            if (stack != null && stack.getType() == Material.EMERALD) {
                emeralds += stack.getAmount();
            }
            if (emeralds >= cost) {
                return true;
            }
        }
        return false;
    }

    /**
     * Emeralds are removed from stacks in inventory order, and emptied slots are cleared. With a
     * cost of 10 and stacks of 4 and 8, the first stack is emptied and the second is left with 2.
     * The modified array is then written back to the inventory.
     */
    public void charge(Player player) {
        int remaining = plugin.settings().emeraldCost();
        if (remaining <= 0) {
            return;
        }

        ItemStack[] contents = player.getInventory().getContents();
        for (int i = 0; i < contents.length && remaining > 0; i++) {
            ItemStack stack = contents[i];
            if (stack == null || stack.getType() != Material.EMERALD) {
                continue;
            }

            int remove = Math.min(remaining, stack.getAmount());
            stack.setAmount(stack.getAmount() - remove);
            if (stack.getAmount() <= 0) {
                contents[i] = null;
            }
            remaining -= remove;
        }

        player.getInventory().setContents(contents);
    }

    public boolean rerollTrades(Villager villager) {
        if (isLocked(villager)) {
            return false;
        }

        Villager.Profession profession = villager.getProfession();
        Villager.Type type = villager.getVillagerType();

        // These values are captured before the refresh because the refresh or the profession reset
        // may change them; they are restored afterwards.
        int level = villager.getVillagerLevel();
        int experience = villager.getVillagerExperience();

        if (!invokeTradeRefresh(villager)) {
            villager.setRecipes(List.of());
            villager.setProfession(Villager.Profession.NONE);
            villager.setProfession(profession);
        }

        villager.setVillagerType(type);
        villager.setProfession(profession);
        villager.setVillagerLevel(level);
        villager.setVillagerExperience(experience);
        return true;
    }

    // Tries implementation-specific refresh methods by reflection, then falls back to a profession reset.
    private boolean invokeTradeRefresh(Villager villager) {
        // getMethod only finds public methods that take no arguments. The first one that exists
        // and runs ends the search.
        for (String methodName : List.of("resetOffers", "refreshTrades")) {
            try {
                Method method = villager.getClass().getMethod(methodName);
                method.invoke(villager);
                return true;
            } catch (ReflectiveOperationException ignored) {
            }
        }

        try {
            Villager.Profession profession = villager.getProfession();
            villager.setProfession(Villager.Profession.NONE);
            // This pause blocks the calling thread. If the thread is interrupted, the method
            // returns false.
            Thread.sleep(50L);
            villager.setProfession(profession);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }
}
