/*
 * Tests how the plug-in reads its config file and how the villagereroll command behaves, with the
 * server from the stubs folder started by ServerTestBase. Each test calls start, which may write a
 * config into a temporary plugins folder first, and then reads this.plugin.settings() to see which
 * values the plug-in took. The first test covers writing a missing config and keeping an existing
 * one. The second runs the command as an op and as a non-op. The third feeds out-of-range or
 * unknown values and checks each setting is clamped or replaced by its fallback.
 */
package me.PelvaVia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class RerollCommandTest extends ServerTestBase {

    @Test
    void firstStartWritesTheConfigAndASecondStartKeepsAnEditedOne() throws Exception {
        start(null);
        // The check compares raw bytes, so on a first start the bundled config.yml must be copied
        // as it is, not written back from parsed values.
        assertArrayEquals(getClass().getResourceAsStream("/config.yml").readAllBytes(), Files.readAllBytes(configFile()));
        // The shipped file holds the same values as the fallbacks.
        assertEquals(PluginSettings.fromConfig(FileConfiguration.load(new File("missing.yml"))), this.plugin.settings());

        // Second start on the same temp folder: a file holding only button.slot must survive byte
        // for byte, and its slot of 3 must be what the settings read.
        Files.writeString(configFile(), "button:\n  slot: 3\n");
        start(null);
        assertEquals("button:\n  slot: 3\n", Files.readString(configFile()));
        assertEquals(3, this.plugin.settings().buttonSlot());
    }

    @Test
    void reloadNeedsThePermissionAndOtherUsesShowTheUsage() throws Exception {
        start(null);
        Player op = this.server.join("Op");
        op.setOp(true);
        Player guest = this.server.join("Guest");
        // The file is edited on disk before any reload. The guest's refused reload must leave the
        // slot at the 8 read at start, and only the op's reload picks up slot 4 and the new
        // message.
        Files.writeString(configFile(), "button:\n  slot: 4\nmessages:\n  reloaded: '&bDone'\n");

        this.server.dispatchCommand(guest, "villagereroll reload");
        assertEquals(List.of("§cYou do not have permission to use this command."), guest.getMessages());
        assertEquals(8, this.plugin.settings().buttonSlot());

        this.server.dispatchCommand(op, "villagereroll reload");
        assertEquals(4, this.plugin.settings().buttonSlot());
        this.server.dispatchCommand(op, "villagereroll");
        // '&bDone' comes back as §bDone. The bare command then gives the usage line, since
        // onCommand returns false for anything other than a single reload argument.
        assertEquals(List.of("§bDone", "/villagereroll reload"), op.getMessages());

        PluginCommand command = this.plugin.getCommand("villagereroll");
        // onTabComplete lowercases the typed prefix, so RE still matches reload, while x gives an
        // empty list rather than null.
        assertEquals(List.of("reload"), command.tabComplete(op, "villagereroll", new String[] {"RE"}));
        assertEquals(List.of(), command.tabComplete(op, "villagereroll", new String[] {"x"}));
    }

    @Test
    void badSettingsAreClampedOrFallBack() throws Exception {
        // Worked cases: slot 40 is clamped to 35 (and -3 to 0 after the reload below). An unknown
        // material, empty lore and an unknown particle fall back to the defaults. A particle count
        // of 0 becomes 1, and a cost of -4 becomes 0.
        start("button:\n  slot: 40\n  material: NOT_A_BLOCK\n  name: '&eRoll & go'\n  lore: []\n"
            + "sound:\n  type: entity_villager_yes\nparticles:\n  type: NOPE\n  count: 0\ncost:\n  emeralds: -4\n");
        PluginSettings settings = this.plugin.settings();
        assertEquals(35, settings.buttonSlot());
        assertEquals(Material.EMERALD_BLOCK, settings.buttonMaterial());
        // Every & is turned into §, including the one before the space in Roll & go.
        assertEquals("§eRoll § go", settings.buttonName());
        assertEquals(List.of("§7Click to reroll this villager's trades", "§cDisabled once trades are locked"), settings.buttonLore());
        assertEquals(Sound.ENTITY_VILLAGER_YES, settings.sound());
        assertEquals(Particle.HAPPY_VILLAGER, settings.particle());
        assertEquals(1, settings.particleCount());
        assertEquals(0, settings.emeraldCost());

        // This round goes through reloadPluginSettings rather than a new start. A lower-case
        // material name is matched, and an unknown sound falls back to the librarian work sound.
        Files.writeString(configFile(), "button:\n  slot: -3\n  material: gray_dye\nsound:\n  type: NO_SUCH_SOUND\n");
        this.plugin.reloadPluginSettings();
        assertEquals(0, this.plugin.settings().buttonSlot());
        assertEquals(Material.GRAY_DYE, this.plugin.settings().buttonMaterial());
        assertEquals(Sound.ENTITY_VILLAGER_WORK_LIBRARIAN, this.plugin.settings().sound());
    }
}
