// Paper API stand-in.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFactory;

public final class Bukkit {
    private static Server server;

    public static Server getServer() { return server; }
    /**
     * Overwrites any earlier server; Bukkit throws UnsupportedOperationException when the server
     * is set twice.
     */
    public static void setServer(Server server) { Bukkit.server = server; }
    public static Player getPlayer(UUID id) { return server.getPlayer(id); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static <T extends Keyed> Registry<T> getRegistry(Class<T> type) { return server.getRegistry(type); }
    public static ItemFactory getItemFactory() { return server.getItemFactory(); }
}
