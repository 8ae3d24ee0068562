/*
 * Stand-in for Paper's org.bukkit.configuration.file.FileConfiguration: a root section that can be
 * written to and read from a file.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileConfiguration extends MemorySection {

    /**
     * Keys missing here are read from defaults by the single-argument getters.
     */
    public void setDefaults(@Nullable ConfigurationSection defaults) {
        setRootDefaults(defaults);
    }

    @NotNull
    public abstract String saveToString();

    public abstract void loadFromString(@NotNull String contents) throws InvalidConfigurationException;

    public void save(@NotNull File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
