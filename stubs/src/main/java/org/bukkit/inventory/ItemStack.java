// Paper API stand-in.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private ItemMeta meta;

    /**
     * No amount is kept; Bukkit's ItemStack holds one, set to 1 by this constructor.
     */
    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() { return type; }
    public boolean hasItemMeta() { return meta != null; }
    public ItemMeta getItemMeta() { return meta == null ? Bukkit.getItemFactory().getItemMeta(type) : meta.clone(); }
    public boolean setItemMeta(ItemMeta itemMeta) { meta = itemMeta == null ? null : itemMeta.clone(); return true; }
    public boolean isSimilar(ItemStack other) { return other != null && type == other.type && Objects.equals(meta, other.meta); }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override
    public String toString() {
        return type + (meta == null ? "" : " " + meta);
    }
}
