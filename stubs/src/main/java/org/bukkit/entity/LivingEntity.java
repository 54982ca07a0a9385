// Paper API stand-in.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;

public interface LivingEntity extends Entity {
    Location getEyeLocation();
    boolean addPotionEffect(PotionEffect effect);
    void damage(double amount, Entity source);
    EntityEquipment getEquipment();
    void setCollidable(boolean collidable);
    void setCanPickupItems(boolean pickup);
    void setAI(boolean ai);
}
