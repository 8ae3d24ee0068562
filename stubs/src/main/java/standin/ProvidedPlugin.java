/*
 * Part of the stand-in server (not Paper): a plugin the server provides itself under a given name,
 * enabled from the start, such as the stand-ins for the plugins aMenus hooks into.
 */
package standin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.jetbrains.annotations.NotNull;

final class ProvidedPlugin implements Plugin {

    private final PluginDescriptionFile description;
    private final File dataFolder;

    ProvidedPlugin(@NotNull String name, @NotNull File pluginsFolder) {
        this.description = new PluginDescriptionFile(name, "stand-in", ProvidedPlugin.class.getName());
        this.dataFolder = new File(pluginsFolder, name);
    }

    @Override
    @NotNull
    public String getName() {
        return description.getName();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    @NotNull
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    @NotNull
    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    @NotNull
    public Logger getLogger() {
        return Logger.getLogger(description.getName());
    }
}
