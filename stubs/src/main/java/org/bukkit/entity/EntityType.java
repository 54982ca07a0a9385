// Paper API stand-in.
package org.bukkit.entity;

public enum EntityType {
    PLAYER(Player.class), ARMOR_STAND(ArmorStand.class), ZOMBIE(Zombie.class), SHEEP(Sheep.class),
    VILLAGER(Villager.class), SLIME(Slime.class), CREEPER(Creeper.class), UNKNOWN(null);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<? extends Entity> getEntityClass() { return entityClass; }
}
