// Stand-in for the server API: the item types the plug-in, its config and the stand-in's trades use.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, EMERALD, EMERALD_BLOCK, GRAY_DYE, ENCHANTED_BOOK, BOOK, WHEAT, BREAD;

    public boolean isAir() {
        return this == AIR;
    }

    /** Case-insensitive, with or without the minecraft: prefix; null when unknown. */
    public static Material matchMaterial(String name, boolean legacyName) {
        String plain = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "");
        try {
            // Of these, only GRAY_DYE got its name in the 1.13 flattening, so it has no legacy name.
            return legacyName && plain.equals("GRAY_DYE") ? null : valueOf(plain);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
