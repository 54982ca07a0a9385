// Paper API stand-in.
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
    void setArms(boolean arms);
    void setBasePlate(boolean basePlate);
}
