// Paper API stand-in.
package org.bukkit;

import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public interface World {
    Block getBlockAt(int x, int y, int z);
    int getMinHeight();
    int getMaxHeight();
    RayTraceResult rayTraceBlocks(Location start, Vector direction, double maxDistance, FluidCollisionMode fluidCollisionMode, boolean ignorePassableBlocks);
    RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, Predicate<? super Entity> filter);
    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function);
    Entity spawnEntity(Location location, EntityType type);
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
}
