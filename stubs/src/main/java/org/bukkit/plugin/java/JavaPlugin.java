// Paper API stand-in.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File configFile;
    private Logger logger;
    private FileConfiguration config;

    public final void init(Server server, String name, File dataFolder, Logger logger) {
        this.server = server;
        this.name = name;
        this.configFile = new File(dataFolder, "config.yml");
        this.logger = logger;
    }

    public void onEnable() { }
    public void onDisable() { }

    public final Server getServer() { return server; }
    @Override public final String getName() { return name; }
    public final Logger getLogger() { return logger; }
    public PluginCommand getCommand(String name) { return server.getPluginCommand(name); }

    public void saveDefaultConfig() {
        configFile.getParentFile().mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, configFile.toPath());
        } catch (FileAlreadyExistsException exception) {
            return;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * No defaults stand behind the file; Bukkit also loads the jar's config.yml as defaults, so
     * keys missing from the file still resolve.
     */
    public void reloadConfig() {
        Map<?, ?> root = Map.of();
        try (Reader reader = Files.newBufferedReader(configFile.toPath())) {
            Map<?, ?> loaded = new Yaml().load(reader);
            root = loaded == null ? root : loaded;
        } catch (IOException exception) {
            logger.severe("Cannot load " + configFile + ": " + exception);
        }
        config = new FileConfiguration(root) {
        };
    }
}
