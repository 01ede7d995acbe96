// Stand-in (stubs/) for the Paper server API, written from DirtGuilds' own calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Base of a plug-in: its server, data folder, logger, commands and config.yml.
 */
public abstract class JavaPlugin {

    private Server server;
    private File dataFolder;
    private Logger logger;
    private ConfigurationSection config;

    /**
     * Called by the stand-in server when it loads the plug-in, before onEnable.
     */
    public final void init(Server server, File dataFolder, Logger logger) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public Command getCommand(String name) {
        return server.getPluginCommand(name);
    }

    /**
     * Copies the bundled config.yml into the data folder when it is not there yet.
     */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        file.getParentFile().mkdirs();
        try (InputStream bundled = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(bundled, file.toPath());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public ConfigurationSection getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // Reads only the file, unlike Bukkit, which also takes missing keys from the bundled
        // config.yml.
        config = ConfigurationSection.load(new File(dataFolder, "config.yml"));
    }
}
