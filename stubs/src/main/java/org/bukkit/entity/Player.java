// Paper API stand-in.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public interface Player extends LivingEntity, OfflinePlayer {
    PlayerInventory getInventory();
    boolean isSneaking();
    void playSound(Location location, Sound sound, float volume, float pitch);
    void hidePlayer(Plugin plugin, Player player);
    void showPlayer(Plugin plugin, Player player);
    void hideEntity(Plugin plugin, Entity entity);
}
