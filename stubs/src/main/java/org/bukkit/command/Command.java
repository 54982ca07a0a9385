// Paper API stand-in.
package org.bukkit.command;

public abstract class Command {
    private final String name;
    /**
     * Starts null here, whereas Bukkit's Command defaults usage to "/" plus the name.
     */
    private String usage;
    private String permission;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public String getUsage() { return usage; }
    public Command setUsage(String usage) { this.usage = usage; return this; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
}
