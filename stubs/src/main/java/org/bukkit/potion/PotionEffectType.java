// Paper API stand-in.
package org.bukkit.potion;

public abstract class PotionEffectType {
    public static final PotionEffectType BLINDNESS = new PotionEffectType("BLINDNESS") { };
    public static final PotionEffectType SLOWNESS = new PotionEffectType("SLOWNESS") { };
    public static final PotionEffectType WEAKNESS = new PotionEffectType("WEAKNESS") { };
    public static final PotionEffectType POISON = new PotionEffectType("POISON") { };
    public static final PotionEffectType NAUSEA = new PotionEffectType("NAUSEA") { };
    public static final PotionEffectType WITHER = new PotionEffectType("WITHER") { };
    private final String name;

    protected PotionEffectType(String name) {
        this.name = name;
    }

    /**
     * Returns just the bare name; Bukkit's effect types print more than that.
     */
    @Override public String toString() { return name; }
}
