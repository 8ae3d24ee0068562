/*
 * Stand-in for Paper's org.bukkit.plugin.java.JavaPlugin: a plugin loaded from a jar (or, in
 * tests, from the class path) with its data folder, config.yml, bundled resources and logger.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the server, description, data folder and class loader that init hands it, runs onEnable or
 * onDisable when setEnabled flips the state, and reads config.yml and bundled files through that
 * loader.
 */
public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;
    private boolean enabled;
    private FileConfiguration config;

    /**
     * Called once by the server that loads the plugin, before onLoad.
     */
    public final void init(@NotNull Server server, @NotNull PluginDescriptionFile description,
                           @NotNull File dataFolder, @NotNull ClassLoader classLoader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        String prefix = "[" + description.getName() + "] ";
        this.logger = new Logger(description.getName(), null) {
            @Override
            public void log(LogRecord logRecord) {
                logRecord.setMessage(prefix + logRecord.getMessage());
                super.log(logRecord);
            }
        };
        this.logger.setParent(Logger.getLogger(""));
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /**
     * Called by the server: enabling runs onEnable and disabling runs onDisable.
     */
    public final void setEnabled(boolean enable) {
        if (enabled == enable) {
            return;
        }
        enabled = enable;
        if (enable) {
            onEnable();
        } else {
            onDisable();
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    @NotNull
    public final String getName() {
        return description.getName();
    }

    @NotNull
    public final Server getServer() {
        return server;
    }

    @Override
    @NotNull
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    @NotNull
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    @NotNull
    public final Logger getLogger() {
        return logger;
    }

    /**
     * A command this plugin's plugin.yml declares, or null.
     */
    @Nullable
    public PluginCommand getCommand(@NotNull String name) {
        // Unlike the real JavaPlugin, which lowercases the name and retries as pluginname:name,
        // this stub looks the name up once, as given.
        PluginCommand command = server.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    /**
     * A file bundled with the plugin, or null.
     */
    @Nullable
    public InputStream getResource(@NotNull String filename) {
        URL url = classLoader instanceof URLClassLoader jarLoader
                ? jarLoader.findResource(filename)
                : classLoader.getResource(filename);
        if (url == null) {
            return null;
        }
        try {
            return url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies a bundled file into the data folder; an existing file is kept unless replace is true.
     */
    public void saveResource(@NotNull String resourcePath, boolean replace) {
        // The real saveResource rejects an empty path and turns backslashes into slashes first;
        // this stub does neither.
        InputStream in = getResource(resourcePath);
        if (in == null) {
            throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
        }
        File out = new File(dataFolder, resourcePath);
        try (in) {
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
                return;
            }
            Files.createDirectories(out.getAbsoluteFile().getParentFile().toPath());
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }

    @NotNull
    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * Rereads config.yml, with the bundled copy as defaults.
     */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }
}
