// Paper API stand-in.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FileConfiguration {
    private final Map<?, ?> root;

    protected FileConfiguration(Map<?, ?> root) {
        this.root = root;
    }

    public String getString(String path, String def) { Object value = get(path); return value != null ? value.toString() : def; }
    /**
     * Each list element becomes text, null as null; Bukkit keeps only strings and primitive
     * wrappers, skipping other elements.
     */
    public List<String> getStringList(String path) { return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : new ArrayList<>(); }
    public double getDouble(String path, double def) { return get(path) instanceof Number number ? number.doubleValue() : def; }
    public int getInt(String path, int def) { return get(path) instanceof Number number ? number.intValue() : def; }
    public long getLong(String path, long def) { return get(path) instanceof Number number ? number.longValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean value ? value : def; }

    private Object get(String path) {
        Object value = root;
        for (String part : path.split("\\.")) {
            value = value instanceof Map<?, ?> section ? section.get(part) : null;
        }
        return value;
    }
}
