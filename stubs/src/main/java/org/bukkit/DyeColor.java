// Paper API stand-in.
package org.bukkit;

public enum DyeColor {
    WHITE, ORANGE, YELLOW, GREEN, BLUE, RED, BLACK
}
