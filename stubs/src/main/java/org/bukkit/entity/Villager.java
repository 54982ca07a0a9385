// Paper API stand-in.
package org.bukkit.entity;

import org.bukkit.Keyed;

public interface Villager extends Ageable {
    Profession getProfession();
    void setProfession(Profession profession);
    Type getVillagerType();
    void setVillagerType(Type type);
    int getVillagerLevel();
    void setVillagerLevel(int level);

    interface Profession extends Keyed {
    }

    interface Type extends Keyed {
    }
}
