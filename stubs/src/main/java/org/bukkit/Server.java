// Paper API stand-in.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    boolean addRecipe(Recipe recipe);
    boolean removeRecipe(NamespacedKey key);
    Player getPlayer(UUID id);
    Player getPlayerExact(String name);
    Collection<? extends Player> getOnlinePlayers();
    PluginCommand getPluginCommand(String name);
    <T extends Keyed> Registry<T> getRegistry(Class<T> type);
    ItemFactory getItemFactory();
}
