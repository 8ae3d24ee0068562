/*
 * Stand-in for Paper's org.bukkit.configuration.file.YamlConfigurationOptions: the header written
 * on save and whether defaults are written with the values.
 */
package org.bukkit.configuration.file;

import org.jetbrains.annotations.Nullable;

public class YamlConfigurationOptions {

    private String header;
    private boolean copyDefaults;

    @Nullable
    public String header() {
        return header;
    }

    public YamlConfigurationOptions header(@Nullable String header) {
        this.header = header;
        return this;
    }

    public boolean copyDefaults() {
        return copyDefaults;
    }

    public YamlConfigurationOptions copyDefaults(boolean copyDefaults) {
        this.copyDefaults = copyDefaults;
        return this;
    }
}
