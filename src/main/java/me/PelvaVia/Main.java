/*
 * Bootstraps the plugin: on enable it writes the default config if needed, loads settings, builds
 * the reroll service and trade listener, and wires the villagerreroll command to its executor and
 * tab completer. The current settings and lock key are then handed out to those collaborators
 * through accessors.
 */
package me.PelvaVia;

import me.PelvaVia.command.RerollCommand;
import me.PelvaVia.listener.VillagerTradeListener;
import me.PelvaVia.service.RerollService;

import org.bukkit.NamespacedKey;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin {

    private PluginSettings settings;
    private NamespacedKey lockKey;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when no file exists yet, so a server's edits are
        // kept.
        saveDefaultConfig();
        this.lockKey = new NamespacedKey(this, "trades_locked");
        // Settings are loaded before the listener exists, since its handlers read them through
        // settings() on every event.
        reloadPluginSettings();

        RerollService rerollService = new RerollService(this, lockKey);
        VillagerTradeListener listener = new VillagerTradeListener(this, rerollService);
        getServer().getPluginManager().registerEvents(listener, this);

        PluginCommand command = getCommand("villagereroll");
        // A command absent from plugin.yml gives null here; the plugin then keeps running with
        // only the listener.
        if (command != null) {
            RerollCommand rerollCommand = new RerollCommand(this);
            command.setExecutor(rerollCommand);
            command.setTabCompleter(rerollCommand);
        } else {
            getLogger().warning("Command villagereroll is missing from plugin.yml");
        }

        getLogger().info("Villager reroll plugin enabled.");
    }

    @Override
    public void onDisable() {
        getLogger().info("Villager reroll plugin disabled.");
    }

    /**
     * Rereads the file from disk and swaps in a new settings object, so code that calls settings()
     * each time sees the new values at once.
     */
    public void reloadPluginSettings() {
        reloadConfig();
        this.settings = PluginSettings.fromConfig(getConfig());
    }

    public PluginSettings settings() {
        return settings;
    }

    public NamespacedKey lockKey() {
        return lockKey;
    }
}
