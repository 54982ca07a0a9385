// Paper API stand-in.
package org.bukkit.entity;

public interface Ageable extends Mob {
    boolean isAdult();
    void setAdult();
    void setBaby();
}
