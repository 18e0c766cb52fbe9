// Stand-in for the server API: a namespace:key pair; equal pairs are equal keys.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public record NamespacedKey(String namespace, String key) {

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public String getKey() {
        return this.key;
    }

    @Override
    public String toString() {
        return this.namespace + ":" + this.key;
    }
}
