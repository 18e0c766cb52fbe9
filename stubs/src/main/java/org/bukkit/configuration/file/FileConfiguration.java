// Stand-in for the server API: a YAML file read with SnakeYAML, looked up by dotted paths. A
// missing value or one of the wrong type gives the default.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private final Map<?, ?> root;

    private FileConfiguration(Map<?, ?> root) {
        this.root = root == null ? Map.of() : root;
    }

    public static FileConfiguration load(File file) {
        if (!file.isFile()) {
            return new FileConfiguration(null);
        }
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return new FileConfiguration(new Yaml().load(reader));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private Object get(String path) {
        Object node = this.root;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) {
                return null;
            }
            node = map.get(part);
        }
        return node;
    }

    private <T> T get(String path, Class<T> type, T def) {
        Object value = get(path);
        return type.isInstance(value) ? type.cast(value) : def;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    /**
     * A number or boolean at the path gives the default here, while Bukkit returns its text.
     */
    public String getString(String path, String def) {
        return get(path, String.class, def);
    }

    /**
     * Numbers and booleans in the list are dropped here, while Bukkit keeps them as text.
     */
    public List<String> getStringList(String path) {
        List<?> list = get(path, List.class, List.of());
        return list.stream().filter(String.class::isInstance).map(String.class::cast).toList();
    }

    public int getInt(String path, int def) {
        return get(path, Number.class, def).intValue();
    }

    public double getDouble(String path, double def) {
        return get(path, Number.class, def).doubleValue();
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, Boolean.class, def);
    }
}
