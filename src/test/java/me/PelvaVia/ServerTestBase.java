package me.PelvaVia;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.junit.jupiter.api.io.TempDir;

/** Starts the plug-in as the stand-in server loads it from plugin.yml. */
abstract class ServerTestBase {
    @TempDir
    Path folder;
    Server server;
    Main plugin;

    /** A non-null config is written first, as an owner would before the start. */
    void start(String config) throws Exception {
        if (config != null) {
            Files.createDirectories(configFile().getParent());
            Files.writeString(configFile(), config);
        }
        this.server = new Server(this.folder.toFile());
        this.plugin = (Main) this.server.loadPlugin();
    }

    Path configFile() {
        return this.folder.resolve("plugins/VillagerReroll/config.yml");
    }

    <E extends Event> E fire(E event) {
        this.server.getPluginManager().callEvent(event);
        return event;
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            this.server.getScheduler().tick();
        }
    }
}
