// Paper API stand-in.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();
    ItemStack getItemInOffHand();
    ItemStack getChestplate();
    ItemStack getLeggings();
    ItemStack getBoots();
}
