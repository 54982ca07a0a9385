// Paper API stand-in.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public interface Entity extends CommandSender {
    Location getLocation();
    World getWorld();
    UUID getUniqueId();
    EntityType getType();
    double getHeight();
    boolean isValid();
    void remove();
    boolean teleport(Location location);
    boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause);
    void setVelocity(Vector velocity);
    void setFallDistance(float distance);
    void setFireTicks(int ticks);
    void setPersistent(boolean persistent);
    void setSilent(boolean silent);
    void setGravity(boolean gravity);
    void setInvulnerable(boolean invulnerable);
    void setRotation(float yaw, float pitch);
    Component customName();
    void customName(Component customName);
    boolean isCustomNameVisible();
    void setCustomNameVisible(boolean visible);
    PersistentDataContainer getPersistentDataContainer();
}
