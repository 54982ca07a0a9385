// Paper API stand-in.
package org.bukkit;

public interface Sound extends Keyed {
}
