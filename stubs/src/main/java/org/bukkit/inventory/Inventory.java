// Paper API stand-in.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
