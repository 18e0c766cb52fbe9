/*
 * Turns the plugin's config file into one record of button, sound, particle, cost and message
 * options. fromConfig reads each key with a default, clamps the numeric ones, resolves material,
 * sound and particle names through parsers that fall back on missing or unknown input, and
 * converts ampersand color codes in all text to section-sign codes. The values are read once per
 * load, so a config change takes effect only when a new instance is built.
 */
package me.PelvaVia;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;

public record PluginSettings(
    Material buttonMaterial,
    Material disabledButtonMaterial,
    String buttonName,
    List<String> buttonLore,
    int buttonSlot,
    boolean soundEnabled,
    Sound sound,
    float soundVolume,
    float soundPitch,
    boolean particlesEnabled,
    Particle particle,
    int particleCount,
    int emeraldCost,
    String lockedMessage,
    String rerolledMessage,
    String notEnoughEmeraldsMessage,
    String reloadedMessage,
    String noPermissionMessage
) {

    public static PluginSettings fromConfig(FileConfiguration config) {
        Material buttonMaterial = parseMaterial(config.getString("button.material"), Material.EMERALD_BLOCK);
        Material disabledMaterial = parseMaterial(config.getString("button.disabled-material"), Material.GRAY_DYE);

        String buttonName = colorize(config.getString("button.name", "&aReroll Trades"));
        // getStringList gives an empty list for a missing key, so a missing or empty lore falls
        // back to the two default lines.
        List<String> lore = config.getStringList("button.lore");
        if (lore.isEmpty()) {
            lore = List.of(
                "&7Click to reroll this villager's trades",
                "&cDisabled once trades are locked"
            );
        }
        // Each line is colorized into a fresh list, so the stored lore holds section-sign codes
        // rather than ampersands.
        List<String> coloredLore = new ArrayList<>(lore.size());
        for (String line : lore) {
            coloredLore.add(colorize(line));
        }
        // Clamped to the player inventory indices 0 to 35: a configured 40 becomes 35 and -2
        // becomes 0; the default 8 is the last hotbar slot.
        int buttonSlot = Math.max(0, Math.min(35, config.getInt("button.slot", 8)));

        Sound sound = parseSound(config.getString("sound.type"), Sound.ENTITY_VILLAGER_WORK_LIBRARIAN);

        Particle particle = parseParticle(config.getString("particles.type"), Particle.HAPPY_VILLAGER);

        // Particle count is floored at 1 and emerald cost at 0, so a configured cost of -5 means
        // rerolls are free.
        return new PluginSettings(
            buttonMaterial,
            disabledMaterial,
            buttonName,
            coloredLore,
            buttonSlot,
            config.getBoolean("sound.enabled", true),
            sound,
            (float) config.getDouble("sound.volume", 1.0D),
            (float) config.getDouble("sound.pitch", 1.0D),
            config.getBoolean("particles.enabled", true),
            particle,
            Math.max(1, config.getInt("particles.count", 10)),
            Math.max(0, config.getInt("cost.emeralds", 0)),
            colorize(config.getString("messages.locked", "&cThis villager's trades are locked.")),
            colorize(config.getString("messages.rerolled", "&aVillager trades rerolled.")),
            colorize(config.getString("messages.not-enough", "&cYou need %cost% emerald(s) to reroll.")),
            colorize(config.getString("messages.reloaded", "&aVillagerReroll config reloaded.")),
            colorize(config.getString("messages.no-permission", "&cYou do not have permission to use this command."))
        );
    }

    private static Material parseMaterial(String input, Material fallback) {
        if (input == null) {
            return fallback;
        }
        // Passing false means legacy material names are not matched; an unknown name yields null
        // and so the fallback.
        Material material = Material.matchMaterial(input, false);
        return material == null ? fallback : material;
    }

    private static Sound parseSound(String input, Sound fallback) {
        if (input == null) {
            return fallback;
        }
        try {
            // Matching is on the enum constant name after upper-casing, so "entity_villager_yes"
            // finds ENTITY_VILLAGER_YES; an unknown name throws and the fallback is used.
            return Sound.valueOf(input.toUpperCase());
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    private static Particle parseParticle(String input, Particle fallback) {
        if (input == null) {
            return fallback;
        }
        try {
            return Particle.valueOf(input.toUpperCase());
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }

    /**
     * Replaces every '&' with the section sign used by legacy color codes, e.g. "&aHi" becomes
     * "§aHi"; null becomes an empty string, so callers get no null text.
     */
    public static String colorize(String input) {
        return input == null ? "" : input.replace('&', '\u00A7');
    }
}
