// Paper API stand-in.
package org.bukkit;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

public interface Tag<T extends Keyed> {
    /**
     * Built from constant names ending in _PLANKS on each call, not loaded from server tag data.
     */
    Tag<Material> PLANKS = () -> Arrays.stream(Material.values()).filter(material -> material.name().endsWith("_PLANKS")).collect(Collectors.toSet());

    Set<T> getValues();
}
