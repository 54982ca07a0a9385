// Paper API stand-in.
package org.bukkit;

public enum Particle {
    WITCH, PORTAL, CLOUD, SMOKE, DUST, BLOCK, ITEM
}
