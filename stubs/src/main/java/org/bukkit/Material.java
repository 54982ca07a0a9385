// Paper API stand-in.
package org.bukkit;

import java.util.Locale;

public enum Material implements Keyed {
    /**
     * Only these constants exist here; names from Bukkit's full enum fail to compile or throw in
     * valueOf.
     */
    AIR, LAVA, FIRE, SOUL_FIRE, IRON_INGOT, STICK, IRON_SWORD, PLAYER_HEAD,
    STONE(true), MAGMA_BLOCK(true), CAMPFIRE(true), SOUL_CAMPFIRE(true),
    OAK_PLANKS(true), SPRUCE_PLANKS(true), BIRCH_PLANKS(true), JUNGLE_PLANKS(true), ACACIA_PLANKS(true), CHERRY_PLANKS(true),
    DARK_OAK_PLANKS(true), PALE_OAK_PLANKS(true), MANGROVE_PLANKS(true), BAMBOO_PLANKS(true), CRIMSON_PLANKS(true), WARPED_PLANKS(true);

    private final boolean solid;

    Material() {
        this(false);
    }

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isAir() { return this == AIR; }
    public boolean isSolid() { return solid; }
    @Override public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
}
