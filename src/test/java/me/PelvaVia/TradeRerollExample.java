/*
 * Runs one reroll from start to finish on the server from the stubs folder and prints each step a
 * player would notice, for reading rather than asserting. It writes a config with a 2-emerald cost
 * before loading the plug-in, then gives the player bread in slot 8 and 20 emeralds and spawns a
 * librarian. It then opens the librarian's trades, clicks slot 8 and closes, with each scheduler
 * tick standing for one server tick. At the end the console reloads the config and the plug-in is
 * disabled.
 */
package me.PelvaVia;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

/**
 * The start: does the server's part with the stand-in server from stubs/ (not the real server)
 * and prints what a player sees through one reroll.
 */
public final class TradeRerollExample {

    public static void main(String[] args) throws Exception {
        // The target folder must already exist, or createTempDirectory throws instead of making
        // the server folder.
        File folder = Files.createTempDirectory(Path.of("target"), "example-server").toFile();
        // An owner's edit before the first start: a reroll costs 2 emeralds.
        Path config = folder.toPath().resolve("plugins/VillagerReroll/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "cost:\n  emeralds: 2\n");

        Server server = new Server(folder);
        Main plugin = (Main) server.loadPlugin();
        Player player = server.join("Alex");
        // Bread in slot 8 shows the slot the button takes over while trading and gives back once
        // the trade screen closes.
        player.getInventory().setItem(8, new ItemStack(Material.BREAD, 5));
        player.getInventory().setItem(0, new ItemStack(Material.EMERALD, 20));
        World world = server.getWorld();
        Villager villager = world.spawnVillager(new Location(world, 10, 64, 5), Villager.Profession.LIBRARIAN);

        show("Slot 8 before trading", describe(player.getInventory().getItem(8)));
        show("Trades before", villager.getRecipes().stream().map(recipe -> describe(recipe.getResult())).toList());
        player.openMerchant(villager, true);
        // The action bar only appears after a tick, and actionBar reads the last entry, so calling
        // it with no bars sent yet would fail on get(-1).
        server.getScheduler().tick();
        show("Slot 8 while trading", describe(player.getInventory().getItem(8)));
        show("Action bar", actionBar(player));

        // A plain pickup of slot 8 in the player's own inventory with no cursor item is the button
        // press.
        server.getPluginManager().callEvent(new InventoryClickEvent(
            player.getOpenInventory(), player.getInventory(), 8, InventoryAction.PICKUP_ALL, -1, null));
        show("Clicked the button; messages", player.getMessages());
        // 18 is expected: 20 emeralds minus the configured cost of 2.
        show("Emeralds left", player.getInventory().getItem(0).getAmount());
        show("Sound", world.getPlayedSounds());
        show("Particles", world.getSpawnedParticles());
        // get(0) needs a boss bar to exist, which the reroll just made; before any reroll this
        // list may be empty.
        show("Boss bar", server.getBossBars().get(0).getTitle() + " shown to " + server.getBossBars().get(0).getPlayers());
        // The recipes are already replaced at the click. This tick lets the trade screen be opened
        // again on the same villager.
        server.getScheduler().tick();
        show("Trades after", villager.getRecipes().stream().map(recipe -> describe(recipe.getResult())).toList());

        player.closeInventory();
        show("Closed the trades; slot 8", describe(player.getInventory().getItem(8)));
        // An empty string is expected here, because closing sends an empty action bar, and the
        // boss bar should list no players.
        show("Action bar", "'" + actionBar(player) + "', boss bar shown to " + server.getBossBars().get(0).getPlayers());
        System.out.println("The console runs: villagereroll reload");
        // The console sender passes every permission check and prints its replies with a [console]
        // prefix, so the reload message appears on standard output.
        server.dispatchCommand(server.getConsoleSender(), "villagereroll reload");
        server.disablePlugin(plugin);
    }

    private static void show(String step, Object what) {
        System.out.println(step + ": " + what);
    }

    private static String actionBar(Player player) {
        List<Component> bars = player.getActionBars();
        // Serialises with § codes, the same form the tests compare against, and takes only the
        // most recent bar.
        return LegacyComponentSerializer.legacySection().serialize(bars.get(bars.size() - 1));
    }

    private static String describe(ItemStack item) {
        if (item == null) {
            return "empty";
        }
        String text = item.getAmount() + " " + item.getType();
        // Enchanted books print their stored enchantments instead of a name, since that is what a
        // rerolled librarian offers.
        if (item.getItemMeta() instanceof EnchantmentStorageMeta book) {
            return text + " " + book.getStoredEnchants();
        }
        // Items without meta print only amount and type.
        return item.hasItemMeta() ? text + " '" + item.getItemMeta().getDisplayName() + "'" : text;
    }
}
