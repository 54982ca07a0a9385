// Paper API stand-in.
package org.bukkit.entity;

public interface Mob extends LivingEntity {
    void setAware(boolean aware);
    void setTarget(LivingEntity target);
}
