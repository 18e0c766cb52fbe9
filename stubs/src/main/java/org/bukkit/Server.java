// Stand-in for the server: loads a plug-in from its plugin.yml, keeps players, entities, boss bars
// and commands, and hands out the scheduler and plug-in manager. Not the real server.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<UUID, Entity> entities = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<BossBar> bossBars = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println("[console] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    /** Does what the server does with the plugin.yml on the class path, then enables the plug-in. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin() throws Exception {
        Map<String, Object> description;
        try (InputStream in = Server.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"))
            .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        Map<String, Map<String, Object>> declared =
            (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        // Only each command's name and usage are read. The server also registers aliases and
        // checks the declared permission before running the executor.
        declared.forEach((label, info) -> this.commands.put(label,
            new PluginCommand(label, info == null ? "" : String.valueOf(info.getOrDefault("usage", "")))));
        // onLoad is never called here, unlike the server, which calls it while loading, before
        // onEnable.
        plugin.onEnable();
        return plugin;
    }

    /**
     * This only calls onDisable. Bukkit's PluginManager.disablePlugin also cancels the plug-in's
     * tasks and unregisters its listeners, which stay live here.
     */
    public void disablePlugin(JavaPlugin plugin) {
        plugin.onDisable();
    }

    public Player join(String name) {
        Player player = new Player(this.world, name);
        this.players.put(player.getUniqueId(), player);
        addEntity(player);
        return player;
    }

    public void quit(Player player) {
        this.pluginManager.callEvent(new PlayerQuitEvent(player));
        this.players.remove(player.getUniqueId());
        this.entities.remove(player.getUniqueId());
        player.setOnline(false);
    }

    /** Runs a command line as typed, without the leading slash. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" +");
        PluginCommand command = this.commands.get(parts[0].toLowerCase());
        return command != null && command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    void addEntity(Entity entity) {
        this.entities.put(entity.getUniqueId(), entity);
    }

    BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bar = new BossBar(title, color, style);
        this.bossBars.add(bar);
        return bar;
    }

    public List<BossBar> getBossBars() {
        return this.bossBars;
    }

    public Entity getEntity(UUID id) {
        return this.entities.get(id);
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(this.players.values());
    }

    public PluginCommand getPluginCommand(String name) {
        return this.commands.get(name);
    }

    public CommandSender getConsoleSender() {
        return this.console;
    }

    public World getWorld() {
        return this.world;
    }

    public PluginManager getPluginManager() {
        return this.pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return this.scheduler;
    }
}
