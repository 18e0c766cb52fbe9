/*
 * Puts a reroll button item into the player's own inventory while a villager trade window is open
 * and reacts to clicks on it. Opening records a per-player session holding the villager, the
 * button slot and the item it displaced; clicks on that slot go through the reroll service for
 * lock, cost and reroll checks and then refresh the open trade list, while drags, number keys and
 * collect-to-cursor are stopped from moving the button. Closing restores the displaced item and
 * strips stray buttons, with a one-tick-later pass and a once-a-second sweep for players without a
 * session. Per-player maps also track a repeating action-bar task and a short-lived boss bar.
 */
package me.PelvaVia.listener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.PelvaVia.Main;
import me.PelvaVia.PluginSettings;
import me.PelvaVia.service.RerollService;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class VillagerTradeListener implements Listener {

    /**
     * Per-player state for one open trade window: the villager whose window it is, the inventory
     * slot holding the button, and a clone of what was in that slot before (null when it was
     * empty), put back on close.
     */
    private record Session(UUID villagerId, int slot, ItemStack previousItem) {}

    private final Main plugin;
    private final RerollService rerollService;
    /**
     * Tags each button item built here; isButton tests for this key, so any item carrying it
     * counts as a button and is removed from players without a session.
     */
    private final NamespacedKey buttonKey;
    /**
     * Keyed by player UUID; the click, drag and close handlers do nothing for a player with no
     * entry here.
     */
    private final Map<UUID, Session> sessions = new HashMap<>();
    /**
     * Scheduler id of each player's repeating action-bar task, kept so the task can be cancelled.
     */
    private final Map<UUID, Integer> actionBarTaskIds = new HashMap<>();
    private final Map<UUID, BossBar> bossBars = new HashMap<>();

    public VillagerTradeListener(Main plugin, RerollService rerollService) {
        this.plugin = plugin;
        this.rerollService = rerollService;
        this.buttonKey = new NamespacedKey(plugin, "reroll_button");
        // The once-a-second sweep for stray buttons starts as soon as the listener is constructed.
        startGlobalCleanupTask();
    }

    /**
     * Runs at MONITOR and only for opens no other listener cancelled, so the button is placed only
     * for windows that actually open.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onOpen(InventoryOpenEvent event) {
        Villager villager = getVillager(event.getInventory());
        if (villager == null) {
            return;
        }

        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }

        // The slot is read from the settings at open time and stored in the session, so a config
        // reload mid-session does not change which slot is cleaned and restored.
        int slot = plugin.settings().buttonSlot();
        Session existingSession = sessions.get(player.getUniqueId());
        ItemStack previous;
        // An existing session's saved item is kept instead of reading the slot again, since the
        // slot may already hold the button and saving that would put a button back on close.
        if (existingSession != null) {
            previous = existingSession.previousItem();
        } else {
            ItemStack currentItem = player.getInventory().getItem(slot);
            previous = currentItem == null ? null : currentItem.clone();
        }
        sessions.put(player.getUniqueId(), new Session(villager.getUniqueId(), slot, previous));
        player.getInventory().setItem(slot, buildButton(villager));
        player.updateInventory();
        // Restarts the action-bar task, which also re-pins the button every 2 ticks.
        startActionBarTask(player, villager);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        Session session = sessions.get(player.getUniqueId());
        if (session == null) {
            return;
        }

        // Example: with a top inventory of 3 slots, button slot 8 maps to raw slot 3 + 35 = 38,
        // and slot 20 maps to 3 + 11 = 14.
        int topSize = event.getView().getTopInventory().getSize();
        // Raw slots run through the player's slots 9-35 first, then the hotbar 0-8.
        int buttonRawSlot = topSize + (session.slot() < 9 ? session.slot() + 27 : session.slot() - 9);
        // A drag touching the button's raw slot is cancelled as a whole; drags over other slots go
        // through.
        if (event.getRawSlots().contains(buttonRawSlot)) {
            event.setCancelled(true);
        }
    }

    /**
     * Only clicks by a player with a session, inside the trade window of that same villager, are
     * handled here.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        Session session = sessions.get(player.getUniqueId());
        if (session == null) {
            return;
        }

        Villager villager = getVillager(event.getView().getTopInventory());
        if (villager == null || !session.villagerId().equals(villager.getUniqueId())) {
            return;
        }

        // Block hotbar swap (number keys) while villager trading is open.
        if (event.getHotbarButton() == session.slot()) {
            // getHotbarButton is -1 for clicks that are not number keys, so this matches only when
            // the button sits in hotbar slots 0 to 8 and that key is pressed.
            event.setCancelled(true);
            return;
        }

        // Block collect-to-cursor from grabbing our button into the cursor.
        if (event.getAction() == InventoryAction.COLLECT_TO_CURSOR) {
            ItemStack cursor = event.getCursor();
            if (cursor != null && !cursor.getType().isAir()) {
                // The test is by material only, so any cursor stack of either button material is
                // kept from collecting, not just a real button.
                if (cursor.getType() == plugin.settings().buttonMaterial()
                    || cursor.getType() == plugin.settings().disabledButtonMaterial()) {
                    event.setCancelled(true);
                    return;
                }
            }
        }

        // A click on the button slot of the player's own inventory is cancelled before any check,
        // so the button stays in place whichever branch follows.
        if (event.getClickedInventory() == player.getInventory() && event.getSlot() == session.slot()) {
            event.setCancelled(true);

            if (rerollService.isLocked(villager)) {
                player.sendMessage(plugin.settings().lockedMessage());
                // Rebuilding the button switches it to the disabled material and the locked name.
                player.getInventory().setItem(session.slot(), buildButton(villager));
                return;
            }

            // Affordability is checked before rerolling, but nothing is taken yet; %cost% is
            // replaced with the configured cost, e.g. 5 gives "You need 5 emerald(s) to reroll."
            if (!rerollService.canAfford(player)) {
                String message = plugin.settings().notEnoughEmeraldsMessage()
                    .replace("%cost%", String.valueOf(plugin.settings().emeraldCost()));
                player.sendMessage(message);
                return;
            }

            boolean rerolled = rerollService.rerollTrades(villager);
            // A false result is reported the same way as a locked villager, with the button
            // rebuilt.
            if (!rerolled) {
                player.sendMessage(plugin.settings().lockedMessage());
                player.getInventory().setItem(session.slot(), buildButton(villager));
                return;
            }

            // Payment is taken only once the reroll has happened.
            rerollService.charge(player);

            // Feedback runs as chat message, sound and particles, boss bar, then a next-tick
            // refresh of the trade list.
            player.sendMessage(plugin.settings().rerolledMessage());
            playFeedback(player, villager);
            showRerolledBossBar(player);
            refreshTradeView(player, villager);
            return;
        }

        // Any other click inside the handled window hands the villager to markLockedIfNeeded on
        // the next tick, so it sees the state after this click has been applied.
        Bukkit.getScheduler().runTask(plugin, () -> rerollService.markLockedIfNeeded(villager));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onClose(InventoryCloseEvent event) {
        // The session is removed first, so the delayed pass and the sweep treat the player as
        // having no open window.
        Session session = sessions.remove(event.getPlayer().getUniqueId());
        if (session == null) {
            return;
        }

        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }

        // Scan all slots for any leftover buttons.
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            // Buttons are removed from whatever slot they ended up in, including the session slot,
            // before the saved item goes back.
            if (isButton(player.getInventory().getItem(i))) {
                player.getInventory().setItem(i, null);
            }
        }
        if (isButton(player.getInventory().getItemInOffHand())) {
            player.getInventory().setItemInOffHand(null);
        }

        // Restoring after the scan keeps the scan from clearing the restored item; a null saved
        // item leaves the slot empty.
        player.getInventory().setItem(session.slot(), session.previousItem());
        player.updateInventory();
        stopActionBarTask(player);
        removeBossBar(player);

        // Delayed second pass one tick later, skipped if a new session has started meanwhile.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Skipped if the player has left, or if a new session now owns a button that must
            // stay.
            if (!player.isOnline() || sessions.containsKey(player.getUniqueId())) {
                return;
            }
            for (int i = 0; i < player.getInventory().getSize(); i++) {
                if (isButton(player.getInventory().getItem(i))) {
                    player.getInventory().setItem(i, null);
                }
            }
            if (isButton(player.getInventory().getItemInOffHand())) {
                player.getInventory().setItemInOffHand(null);
            }
            player.updateInventory();
        }, 1L);

        // Bukkit.getEntity gives null when the villager is no longer loaded, and then no lock
        // check runs.
        Entity entity = Bukkit.getEntity(session.villagerId());
        if (entity instanceof Villager villager) {
            rerollService.markLockedIfNeeded(villager);
        }
    }

    /**
     * Has no ignoreCancelled guard; it drops the session, the action-bar task and the boss bar
     * without touching the inventory.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        sessions.remove(event.getPlayer().getUniqueId());
        Integer taskId = actionBarTaskIds.remove(event.getPlayer().getUniqueId());
        if (taskId != null) {
            Bukkit.getScheduler().cancelTask(taskId);
        }
        removeBossBar(event.getPlayer());
    }

    /**
     * The sound is played in the world at the villager, so nearby players hear it too; particles
     * spawn 1 block above the villager's feet, spread 0.3 on each axis with speed 0.01.
     */
    private void playFeedback(Player player, Villager villager) {
        PluginSettings settings = plugin.settings();

        if (settings.soundEnabled()) {
            player.getWorld().playSound(
                villager.getLocation(),
                settings.sound(),
                settings.soundVolume(),
                settings.soundPitch()
            );
        }

        if (settings.particlesEnabled()) {
            player.getWorld().spawnParticle(
                settings.particle(),
                villager.getLocation().add(0.0D, 1.0D, 0.0D),
                settings.particleCount(),
                0.3D,
                0.3D,
                0.3D,
                0.01D
            );
        }
    }

    /**
     * The lock state is read at build time, so a button keeps its look until rebuilt; a locked
     * villager gets the disabled material and a fixed grey name, but the same lore.
     */
    private ItemStack buildButton(Villager villager) {
        PluginSettings settings = plugin.settings();
        boolean locked = rerollService.isLocked(villager);
        Material material = locked ? settings.disabledButtonMaterial() : settings.buttonMaterial();
        ItemStack button = new ItemStack(material);

        ItemMeta meta = button.getItemMeta();
        meta.setDisplayName(locked ? "\u00a77Reroll Locked" : settings.buttonName());
        meta.setLore(settings.buttonLore());
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
        // Only the presence of this key matters to isButton; the byte value is not read.
        meta.getPersistentDataContainer().set(buttonKey, PersistentDataType.BYTE, (byte) 1);

        button.setItemMeta(meta);
        return button;
    }

    private boolean isButton(ItemStack item) {
        // Null, air and meta-less items are rejected before getItemMeta is called.
        if (item == null || item.getType().isAir() || !item.hasItemMeta()) {
            return false;
        }
        return item.getItemMeta().getPersistentDataContainer().has(buttonKey, PersistentDataType.BYTE);
    }

    /**
     * Refresh the open trade view. Tries to send a MerchantOffers packet directly via reflection
     * to update the UI in-place. Falls back to reopening the merchant if reflection fails.
     */
    private void refreshTradeView(Player player, Villager villager) {
        // Deferred to the next tick; after either path the button is re-placed only while a
        // session still exists, so a player who closed the window meanwhile gets no button.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (!trySendMerchantOffersPacket(player, villager)) {
                player.openMerchant(villager, true);
            }
            // Restore reroll button in its slot (covers both paths).
            Session activeSession = sessions.get(player.getUniqueId());
            if (activeSession != null) {
                player.getInventory().setItem(activeSession.slot(), buildButton(villager));
                player.updateInventory();
            }
        });
    }

    /**
     * Sends a ClientboundMerchantOffersPacket directly to the player via NMS reflection,
     * built from the villager's current offers.
     * Returns true on success, false if anything fails (caller falls back to reopen).
     */
    private boolean trySendMerchantOffersPacket(Player player, Villager villager) {
        try {
            // getHandle returns the server-side player object whose fields are read below.
            Object serverPlayer = player.getClass().getMethod("getHandle").invoke(player);

            // The field may be declared on a superclass, so walk the hierarchy.
            Field containerMenuField = findFieldInHierarchy(serverPlayer.getClass(), "containerMenu");
            // A missing field returns false quietly, without the warning logged for exceptions;
            // the caller then reopens the merchant.
            if (containerMenuField == null) {
                return false;
            }
            containerMenuField.setAccessible(true);
            Object containerMenu = containerMenuField.get(serverPlayer);
            if (containerMenu == null) {
                return false;
            }

            Field containerIdField = findFieldInHierarchy(containerMenu.getClass(), "containerId");
            if (containerIdField == null) {
                return false;
            }
            containerIdField.setAccessible(true);
            // The id of the player's currently open menu tells the client which window the new
            // offers belong to.
            int containerId = (Integer) containerIdField.get(containerMenu);

            Object nmsVillager = villager.getClass().getMethod("getHandle").invoke(villager);
            Object offers = nmsVillager.getClass().getMethod("getOffers").invoke(nmsVillager);

            Class<?> merchantOffersClass = Class.forName("net.minecraft.world.item.trading.MerchantOffers");
            Class<?> packetClass = Class.forName("net.minecraft.network.protocol.game.ClientboundMerchantOffersPacket");
            Constructor<?> ctor = packetClass.getConstructor(
                int.class, merchantOffersClass, int.class, int.class, boolean.class, boolean.class);
            // Level and experience come from the Bukkit villager, so the window's level display
            // matches the villager.
            Object packet = ctor.newInstance(
                containerId, offers, villager.getVillagerLevel(), villager.getVillagerExperience(), true, true);

            // Walk the class hierarchy for connection and send — both may be inherited.
            // Look up send by the Packet interface rather than the concrete packet class.
            Field connectionField = findFieldInHierarchy(serverPlayer.getClass(), "connection");
            if (connectionField == null) {
                return false;
            }
            connectionField.setAccessible(true);
            Object connection = connectionField.get(serverPlayer);
            Class<?> packetInterface = Class.forName("net.minecraft.network.protocol.Packet");
            Method sendMethod = findMethodInHierarchy(connection.getClass(), "send", packetInterface);
            if (sendMethod == null) {
                return false;
            }
            sendMethod.setAccessible(true);
            sendMethod.invoke(connection, packet);
            return true;

        } catch (Exception e) {
            // Any reflective failure, such as a missing class, method or constructor, is logged
            // here and turns into the reopen fallback.
            plugin.getLogger().warning("[PelvaVia] Could not send merchant offers packet, falling back to reopen: " + e.getMessage());
            return false;
        }
    }

    private void showRerolledBossBar(Player player) {
        // The previous bar is removed first, so each player has at most one; the new bar is full
        // and is taken down 7 ticks later.
        removeBossBar(player);
        BossBar bar = Bukkit.createBossBar("\u00a7a\u00a7lVillager Trades Rerolled!", BarColor.GREEN, BarStyle.SOLID);
        bar.setProgress(1.0D);
        bar.addPlayer(player);
        bossBars.put(player.getUniqueId(), bar);
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The identity check keeps an old timer from removing a newer bar: after rerolls at
            // ticks 0 and 3, the first timer fires at tick 7, finds the second bar and leaves it,
            // and that bar goes at tick 10.
            if (bossBars.get(player.getUniqueId()) == bar) {
                removeBossBar(player);
            }
        }, 7L);
    }

    private void removeBossBar(Player player) {
        BossBar bar = bossBars.remove(player.getUniqueId());
        if (bar != null) {
            bar.removeAll();
        }
    }

    private void startActionBarTask(Player player, Villager villager) {
        // Stopping first keeps at most one task per player; the new task runs at once and then
        // every 2 ticks.
        stopActionBarTask(player);
        int taskId = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!player.isOnline()) {
                stopActionBarTask(player);
                return;
            }
            // While merchant GUI is open, keep the button pinned in its slot.
            Session session = sessions.get(player.getUniqueId());
            // The villager is the one captured at start while the slot comes from the current
            // session; the button is re-placed only when that slot no longer holds one.
            if (session != null && !isButton(player.getInventory().getItem(session.slot()))) {
                player.getInventory().setItem(session.slot(), buildButton(villager));
                player.updateInventory();
            }
            String text = buildEnchantText(villager);
            // Null means no enchanted-book offers, so no action bar is sent that tick.
            if (text != null) {
                player.sendActionBar(LegacyComponentSerializer.legacySection().deserialize(text));
            }
        }, 0L, 2L).getTaskId();
        actionBarTaskIds.put(player.getUniqueId(), taskId);
    }

    private void stopActionBarTask(Player player) {
        Integer taskId = actionBarTaskIds.remove(player.getUniqueId());
        if (taskId != null) {
            Bukkit.getScheduler().cancelTask(taskId);
            // The action bar is cleared only when a task was actually running.
            player.sendActionBar(Component.empty());
        }
    }

    /**
     * Collects every stored enchantment on every enchanted-book result; e.g. one book offer with
     * mending level 1 gives grey "Rerolled Enchant: " then a bold yellow star and bold white
     * "Mending I", and several entries are joined with a grey bar.
     */
    private String buildEnchantText(Villager villager) {
        List<String> parts = new ArrayList<>();
        for (MerchantRecipe recipe : villager.getRecipes()) {
            ItemStack result = recipe.getResult();
            if (result.getType() == Material.ENCHANTED_BOOK && result.hasItemMeta()) {
                EnchantmentStorageMeta bookMeta = (EnchantmentStorageMeta) result.getItemMeta();
                for (Map.Entry<Enchantment, Integer> entry : bookMeta.getStoredEnchants().entrySet()) {
                    parts.add("\u00a7e\u00a7l\u2726 \u00a7f\u00a7l" + formatEnchantName(entry.getKey()) + " " + toRoman(entry.getValue()));
                }
            }
        }
        if (parts.isEmpty()) {
            return null;
        }
        return "\u00a77Rerolled Enchant: " + String.join("  \u00a7r\u00a77|  ", parts);
    }

    private String formatEnchantName(Enchantment enchant) {
        // Uses the enchantment key's path, so "fire_protection" becomes "Fire Protection" and
        // "mending" becomes "Mending".
        String[] words = enchant.getKey().getKey().split("_");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (!sb.isEmpty()) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    /**
     * Index 0 is empty so that a level can be used directly as the index.
     */
    private static final String[] ROMAN = {"", "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};

    private String toRoman(int level) {
        // Levels 1 to 10 become numerals; anything else, such as 0 or 12, is printed in decimal.
        return level >= 1 && level < ROMAN.length ? ROMAN[level] : String.valueOf(level);
    }

    /**
     * Starts after 20 ticks and repeats every 20; players with a session are skipped so their live
     * button stays.
     */
    private void startGlobalCleanupTask() {
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (sessions.containsKey(player.getUniqueId())) {
                    continue;
                }
                boolean dirty = false;
                for (int i = 0; i < player.getInventory().getSize(); i++) {
                    if (isButton(player.getInventory().getItem(i))) {
                        player.getInventory().setItem(i, null);
                        dirty = true;
                    }
                }
                if (isButton(player.getInventory().getItemInOffHand())) {
                    player.getInventory().setItemInOffHand(null);
                    dirty = true;
                }
                // updateInventory is sent only when something was removed, not every second for
                // every player.
                if (dirty) {
                    player.updateInventory();
                }
            }
        }, 20L, 20L);
    }

    /**
     * Walks up the class hierarchy to find a field by name.
     * Returns null if not found in any superclass up to Object.
     */
    private static Field findFieldInHierarchy(Class<?> clazz, String name) {
        // getDeclaredField sees private fields but only of that exact class, hence the climb; the
        // loop ends after Object, whose superclass is null.
        Class<?> c = clazz;
        while (c != null) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                c = c.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Walks up the class hierarchy to find a method by name and exact parameter types.
     */
    private static Method findMethodInHierarchy(Class<?> clazz, String name, Class<?>... paramTypes) {
        // Only the superclass chain is searched, not interfaces; the first class found declaring a
        // match is used.
        Class<?> c = clazz;
        while (c != null) {
            try {
                return c.getDeclaredMethod(name, paramTypes);
            } catch (NoSuchMethodException ignored) {
                c = c.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Only merchant windows whose merchant is a Villager count; any other merchant yields null and
     * gets no button or click handling.
     */
    private Villager getVillager(Inventory inventory) {
        if (inventory instanceof MerchantInventory merchantInventory) {
            Merchant merchant = merchantInventory.getMerchant();
            if (merchant instanceof Villager villager) {
                return villager;
            }
        }
        return null;
    }
}
