/*
 * Stand-in for Paper's org.bukkit.plugin.Plugin.
 */
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

public interface Plugin {

    @NotNull
    String getName();

    boolean isEnabled();

    @NotNull
    File getDataFolder();

    @NotNull
    PluginDescriptionFile getDescription();

    @NotNull
    Logger getLogger();
}
