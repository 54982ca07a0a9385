// Paper API stand-in.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {
    void displayName(Component displayName);
    void lore(List<? extends Component> lore);
    void addItemFlags(ItemFlag... flags);
    PersistentDataContainer getPersistentDataContainer();
    ItemMeta clone();
}
