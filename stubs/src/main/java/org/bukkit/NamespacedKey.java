// Paper API stand-in.
package org.bukkit;

import java.util.Locale;
import java.util.Objects;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        // No length limit is checked; Bukkit also rejects a full key of 256 or more characters.
        if (!namespace.matches("[a-z0-9._-]+") || !key.matches("[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Invalid key: " + namespace + ":" + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    public static NamespacedKey fromString(String string) {
        String[] parts = (string.contains(":") ? string : ":" + string).split(":", -1);
        try {
            return parts.length == 2 ? new NamespacedKey(parts[0].isEmpty() ? "minecraft" : parts[0], parts[1]) : null;
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    public String getKey() { return key; }
    @Override public boolean equals(Object other) { return other instanceof NamespacedKey that && namespace.equals(that.namespace) && key.equals(that.key); }
    @Override public int hashCode() { return Objects.hash(namespace, key); }
    @Override public String toString() { return namespace + ":" + key; }
}
