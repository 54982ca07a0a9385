// Paper API stand-in.
package org.bukkit.entity;

public interface Creeper extends Mob {
    boolean isPowered();
    void setPowered(boolean powered);
}
