/*
 * Drives the plug-in's trade-screen listener with the server from the stubs folder. Each test
 * starts with a config where a reroll costs 10 emeralds, plays its sound at volume 0.5 and pitch
 * 1.5, and shows 7 particles; it then joins one player and spawns one librarian. Tests open the
 * villager's trades, fire click, drag, close and quit events, or advance the scheduler with ticks.
 * They then check player slot 8, the villager's recipes and stored lock flag, the world's recorded
 * sounds and particles, the player's messages and action bars, and the first boss bar. Slot 8
 * holds the reroll button while a trade screen is open, and its earlier item must come back on
 * close.
 */
package me.PelvaVia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BossBar;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VillagerTradeListenerTest extends ServerTestBase {
    /**
     * The message expected whenever the button is clicked for a villager that counts as locked.
     */
    private static final String LOCKED = "§cThis villager's trades are locked.";

    private Player player;
    private Villager villager;

    @BeforeEach
    void startServer() throws Exception {
        start("cost:\n  emeralds: 10\nsound:\n  volume: 0.5\n  pitch: 1.5\nparticles:\n  count: 7\n");
        this.player = this.server.join("Alex");
        this.villager = spawnLibrarian();
    }

    /**
     * Every call gives a new, unlocked librarian at the same spot. A fresh one has level 1, no
     * experience and no used trades.
     */
    private Villager spawnLibrarian() {
        World world = this.server.getWorld();
        return world.spawnVillager(new Location(world, 4, 64, 2), Villager.Profession.LIBRARIAN);
    }

    /**
     * fire hands back the same event object, so callers can read isCancelled after the listeners
     * have run.
     */
    private InventoryClickEvent click(Inventory clicked, int slot, InventoryAction action, int hotbarButton, ItemStack cursor) {
        return fire(new InventoryClickEvent(this.player.getOpenInventory(), clicked, slot, action, hotbarButton, cursor));
    }

    private InventoryClickEvent clickButton() {
        return click(this.player.getInventory(), 8, InventoryAction.PICKUP_ALL, -1, null);
    }

    private ItemStack slot(int slot) {
        return this.player.getInventory().getItem(slot);
    }

    /**
     * The button is recognised only by a BYTE under reroll_button in the plug-in's namespace. A
     * plain emerald block without that tag does not count.
     */
    private boolean isButton(ItemStack item) {
        return item != null && item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer()
            .has(new NamespacedKey(this.plugin, "reroll_button"), PersistentDataType.BYTE);
    }

    /**
     * The lock is kept on the villager itself, so it survives closing and reopening the trade
     * screen.
     */
    private boolean storedLock(Villager villager) {
        return villager.getPersistentDataContainer().has(this.plugin.lockKey(), PersistentDataType.BYTE);
    }

    private String lastMessage() {
        return this.player.getMessages().get(this.player.getMessages().size() - 1);
    }

    @Test
    void openingPinsTheButtonAndALockedVillagerGetsTheDisabledOne() {
        this.player.openMerchant(this.villager, true);
        assertTrue(isButton(slot(8)));
        assertEquals(Material.EMERALD_BLOCK, slot(8).getType());
        assertEquals("§aReroll Trades", slot(8).getItemMeta().getDisplayName());
        assertEquals(List.of("§7Click to reroll this villager's trades", "§cDisabled once trades are locked"),
            slot(8).getItemMeta().getLore());
        this.player.closeInventory();

        // The three ways a villager counts as locked: a level above 1, any experience, or a recipe
        // with a use. Each is applied to its own fresh librarian, so one cause is tested at a
        // time.
        List<Consumer<Villager>> causes = List.of(
            v -> v.setVillagerLevel(2), v -> v.setVillagerExperience(1), v -> v.getRecipes().get(0).setUses(1));
        for (Consumer<Villager> cause : causes) {
            Villager locked = spawnLibrarian();
            cause.accept(locked);
            this.player.openMerchant(locked, true);
            assertEquals(Material.GRAY_DYE, slot(8).getType());
            assertEquals("§7Reroll Locked", slot(8).getItemMeta().getDisplayName());
            this.player.closeInventory();
        }
    }

    @Test
    void clickingTheButtonChargesAndRerollsWithFeedback() {
        // Cost 10 across stacks of 6 and 64: slot 1 is emptied first (6 taken, leaving null), then
        // 4 come from slot 2, leaving 60.
        this.player.getInventory().setItem(1, new ItemStack(Material.EMERALD, 6));
        this.player.getInventory().setItem(2, new ItemStack(Material.EMERALD, 64));
        // The type is set before the click so the test can check that a reroll keeps profession
        // and type while level and experience read 1 and 0.
        this.villager.setVillagerType(Villager.Type.DESERT);
        List<MerchantRecipe> before = List.copyOf(this.villager.getRecipes());
        InventoryView firstView = this.player.openMerchant(this.villager, true);

        assertTrue(clickButton().isCancelled());
        assertNull(slot(1));
        assertEquals(60, slot(2).getAmount());
        assertFalse(this.villager.getRecipes().isEmpty());
        // Every recipe must be new: none of the new recipes may equal an old one.
        assertTrue(this.villager.getRecipes().stream().noneMatch(before::contains));
        assertEquals(List.of(Villager.Profession.LIBRARIAN, Villager.Type.DESERT, 1, 0), List.of(this.villager.getProfession(),
            this.villager.getVillagerType(), this.villager.getVillagerLevel(), this.villager.getVillagerExperience()));
        World world = this.villager.getWorld();
        Location at = this.villager.getLocation();
        // The sound is played at the villager's location with the configured 0.5 and 1.5. The
        // particles appear one block higher, with the configured count of 7.
        assertEquals(List.of(new World.PlayedSound(Sound.ENTITY_VILLAGER_WORK_LIBRARIAN, at, 0.5F, 1.5F)), world.getPlayedSounds());
        assertEquals(List.of(new World.SpawnedParticles(Particle.HAPPY_VILLAGER, at.add(0, 1, 0), 7)), world.getSpawnedParticles());
        assertEquals("§aVillager trades rerolled.", lastMessage());
        BossBar bar = this.server.getBossBars().get(0);
        assertEquals("§a§lVillager Trades Rerolled!", bar.getTitle());
        assertEquals(List.of(this.player), bar.getPlayers());

        // After one tick there is a new view on the same villager, and the button is back in slot
        // 8.
        ticks(1);
        InventoryView view = this.player.getOpenInventory();
        assertNotSame(firstView, view);
        assertSame(this.villager, ((MerchantInventory) view.getTopInventory()).getMerchant());
        assertTrue(isButton(slot(8)));
        // Worked timing: 6 ticks after the click the boss bar still shows, and on the 7th it is
        // removed.
        ticks(5);
        assertEquals(List.of(this.player), bar.getPlayers());
        ticks(1);
        assertTrue(bar.getPlayers().isEmpty());
    }

    @Test
    void clickingOnALockedVillagerChargesNothing() {
        this.player.getInventory().setItem(0, new ItemStack(Material.EMERALD, 64));
        List<MerchantRecipe> before = List.copyOf(this.villager.getRecipes());
        this.player.openMerchant(this.villager, true);
        // Experience is added after the screen opened, so the lock must be checked again at click
        // time. The button also turns to gray dye after the click.
        this.villager.setVillagerExperience(3);

        clickButton();
        assertEquals(LOCKED, lastMessage());
        assertEquals(64, slot(0).getAmount());
        assertEquals(before, this.villager.getRecipes());
        assertEquals(Material.GRAY_DYE, slot(8).getType());
    }

    @Test
    void clickingWithoutEnoughEmeraldsChargesNothing() {
        // 9 emeralds is one short of the cost of 10. The message names the cost, and nothing is
        // taken.
        this.player.getInventory().setItem(0, new ItemStack(Material.EMERALD, 9));
        List<MerchantRecipe> before = List.copyOf(this.villager.getRecipes());
        this.player.openMerchant(this.villager, true);

        clickButton();
        assertEquals("§cYou need 10 emerald(s) to reroll.", lastMessage());
        assertEquals(9, slot(0).getAmount());
        assertEquals(before, this.villager.getRecipes());
    }

    @Test
    void theButtonCannotBeTaken() {
        InventoryView view = this.player.openMerchant(this.villager, true);
        Inventory inventory = this.player.getInventory();
        // A hotbar swap whose button number is 8 would pull the button out from another slot.
        // Collecting to a cursor of the button's material would gather it. A bread cursor cannot,
        // so that click passes.
        assertTrue(click(inventory, 20, InventoryAction.HOTBAR_SWAP, 8, null).isCancelled());
        assertTrue(click(inventory, 20, InventoryAction.COLLECT_TO_CURSOR, -1, new ItemStack(Material.EMERALD_BLOCK)).isCancelled());
        assertFalse(click(inventory, 20, InventoryAction.COLLECT_TO_CURSOR, -1, new ItemStack(Material.BREAD)).isCancelled());

        // In a merchant view the three trade slots come first, then the 27 storage slots, then the
        // hotbar. So raw slot 38 is hotbar slot 8 and must be blocked, while raw slot 11 is an
        // ordinary storage slot.
        assertTrue(fire(new InventoryDragEvent(view, Set.of(3 + 27 + 8))).isCancelled());
        assertFalse(fire(new InventoryDragEvent(view, Set.of(3 + 8))).isCancelled());

        // Even with the button in slot 8, a click through a view that is not the player's open
        // trade screen must pass uncancelled and send nothing.
        InventoryView otherView = new InventoryView(new MerchantInventory(spawnLibrarian()), this.player);
        assertFalse(fire(new InventoryClickEvent(otherView, inventory, 8, InventoryAction.PICKUP_ALL, -1, null)).isCancelled());
        assertTrue(this.player.getMessages().isEmpty());
    }

    @Test
    void theActionBarListsOfferedBooksAndTheButtonIsPutBack() {
        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
        EnchantmentStorageMeta meta = (EnchantmentStorageMeta) book.getItemMeta();
        meta.addStoredEnchant(Enchantment.FIRE_ASPECT, 2, false);
        // true lifts the level cap, so Sharpness 12 can be stored. The action bar must then show
        // Fire Aspect II and Sharpness 12.
        meta.addStoredEnchant(Enchantment.SHARPNESS, 12, true);
        book.setItemMeta(meta);
        this.villager.setRecipes(List.of(new MerchantRecipe(book, 12)));
        this.player.openMerchant(this.villager, true);
        // The button is removed while the screen is open, and one tick later it must be back.
        this.player.getInventory().setItem(8, null);

        ticks(1);
        assertEquals(1, this.player.getActionBars().size());
        String text = LegacyComponentSerializer.legacySection().serialize(this.player.getActionBars().get(0));
        assertTrue(text.contains("Fire Aspect II") && text.contains("Sharpness 12"), text);
        assertTrue(isButton(slot(8)));
        // A bar goes out on the first tick, none on the second, and a new one on the third.
        ticks(1);
        assertEquals(1, this.player.getActionBars().size());
        ticks(1);
        assertEquals(2, this.player.getActionBars().size());
    }

    @Test
    void aTradeUsedWhileOpenLocksTheVillager() {
        this.player.openMerchant(this.villager, true);
        // The click is on the trade result slot. The server from the stubs folder does not carry
        // out the trade, so the use is set by hand below.
        click(this.player.getOpenInventory().getTopInventory(), 2, InventoryAction.PICKUP_ALL, -1, null);
        // What the server does with that click: the trade is used.
        this.villager.getRecipes().get(0).setUses(1);
        // No lock yet right after the click; it is stored one tick later.
        assertFalse(storedLock(this.villager));
        ticks(1);
        assertTrue(storedLock(this.villager));

        // With no recipes left, only the stored flag can make the villager count as locked.
        this.villager.setRecipes(List.of());
        clickButton();
        assertEquals(LOCKED, lastMessage());
        this.player.closeInventory();

        // This use is made and the screen closed without any tick, so closing alone must store the
        // lock.
        Villager second = spawnLibrarian();
        this.player.openMerchant(second, true);
        second.getRecipes().get(0).setUses(1);
        this.player.closeInventory();
        assertTrue(storedLock(second));
    }

    @Test
    void closingPutsTheSlotBackAndClearsButtonsBarsAndTheBossBar() {
        this.player.getInventory().setItem(0, new ItemStack(Material.EMERALD, 64));
        this.player.getInventory().setItem(8, new ItemStack(Material.BREAD, 5));
        this.player.openMerchant(this.villager, true);
        clickButton();
        // Only 3 ticks pass, fewer than the 7 the boss bar lasts, so closing itself must clear it.
        ticks(3);
        ItemStack stray = slot(8).clone();
        // Copies of the button in a storage slot and the off hand must both be removed on close,
        // while slot 8 gets its bread back.
        this.player.getInventory().setItem(20, stray);
        this.player.getInventory().setItemInOffHand(stray.clone());

        this.player.closeInventory();
        assertEquals(Material.BREAD, slot(8).getType());
        assertEquals(5, slot(8).getAmount());
        assertNull(slot(20));
        assertNull(this.player.getInventory().getItemInOffHand());
        assertEquals(Component.empty(), this.player.getActionBars().get(this.player.getActionBars().size() - 1));
        assertTrue(this.server.getBossBars().get(0).getPlayers().isEmpty());

        // With slot 8 empty before opening, closing must leave it empty rather than leave a button
        // behind.
        this.player.getInventory().setItem(8, null);
        this.player.openMerchant(this.villager, true);
        this.player.closeInventory();
        assertNull(slot(8));
    }

    @Test
    void quittingMidTradeStopsTheActionBar() {
        this.player.openMerchant(this.villager, true);
        ticks(1);
        int sent = this.player.getActionBars().size();
        assertTrue(sent > 0);

        // After quitting, no further action bars may be sent, even over 10 more ticks.
        this.server.quit(this.player);
        ticks(10);
        assertEquals(sent, this.player.getActionBars().size());
    }

    @Test
    void aButtonLeftWithoutATradeScreenIsRemovedWithin20Ticks() {
        this.player.openMerchant(this.villager, true);
        ItemStack stray = slot(8).clone();
        this.player.closeInventory();
        ticks(1);
        // The copy is placed only after the close and one tick. The 19 further ticks (20 since the
        // close) must be enough for it to be removed.
        this.player.getInventory().setItem(20, stray);

        ticks(19);
        assertNull(slot(20));
    }
}
