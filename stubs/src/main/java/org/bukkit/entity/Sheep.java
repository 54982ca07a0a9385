// Paper API stand-in.
package org.bukkit.entity;

import org.bukkit.DyeColor;

public interface Sheep extends Ageable {
    DyeColor getColor();
    void setColor(DyeColor color);
    boolean isSheared();
    void setSheared(boolean sheared);
}
