/*
 * Plugin entry point that builds the shared services on enable and wires them together. It creates
 * the config manager, the item factory, two cooldown managers and the illusion manager, then
 * registers the recipes and the command and hands all of these to one listener. On disable every
 * illusion is removed.
 */
package com.example.lokiblade;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class LokiBladePlugin extends JavaPlugin {
    private ConfigManager configManager;
    private LokiBladeItem lokiBladeItem;
    private CooldownManager teleportCooldowns;
    private CooldownManager illusionCooldowns;
    private IllusionManager illusionManager;

    @Override
    public void onEnable() {
        // Writes the bundled config only if none exists yet, before ConfigManager reads it.
        saveDefaultConfig();
        configManager = new ConfigManager(this);
        lokiBladeItem = new LokiBladeItem(this, configManager);
        // Two separate instances, so teleport and illusion cooldowns never block each other.
        teleportCooldowns = new CooldownManager();
        illusionCooldowns = new CooldownManager();
        illusionManager = new IllusionManager(this, configManager);

        lokiBladeItem.registerRecipes();
        registerCommand();
        getServer().getPluginManager().registerEvents(
                new LokiBladeListener(
                        lokiBladeItem,
                        configManager,
                        teleportCooldowns,
                        illusionCooldowns,
                        illusionManager
                ),
                this
        );
    }

    @Override
    public void onDisable() {
        // This field is null when onEnable stopped before assigning it.
        if (illusionManager != null) {
            illusionManager.removeAll();
        }
    }

    private void registerCommand() {
        LokiBladeCommand commandExecutor = new LokiBladeCommand(lokiBladeItem, configManager);
        PluginCommand command = getCommand("lokiblade");

        // getCommand returns null when plugin.yml does not declare the command; the plugin then
        // keeps running without it.
        if (command == null) {
            getLogger().severe("Command 'lokiblade' is missing from plugin.yml.");
            return;
        }

        command.setExecutor(commandExecutor);
        command.setTabCompleter(commandExecutor);
    }
}
