// Paper API stand-in.
package org.bukkit;

public interface Registry<T extends Keyed> {
    Registry<Sound> SOUNDS = Bukkit.getRegistry(Sound.class);

    T get(NamespacedKey key);
}
