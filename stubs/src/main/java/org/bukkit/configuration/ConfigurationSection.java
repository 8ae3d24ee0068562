/*
 * Stand-in for Paper's org.bukkit.configuration.ConfigurationSection: nested values addressed by
 * dot-separated paths.
 */
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConfigurationSection {

    @NotNull
    Set<String> getKeys(boolean deep);

    boolean isSet(@NotNull String path);

    /**
     * The value here, else the root's default for this path, else null.
     */
    @Nullable
    Object get(@NotNull String path);

    /**
     * The value here, else def; defaults are not consulted.
     */
    @Nullable
    Object get(@NotNull String path, @Nullable Object def);

    /**
     * A null value removes the path.
     */
    void set(@NotNull String path, @Nullable Object value);

    @NotNull
    ConfigurationSection createSection(@NotNull String path);

    @Nullable
    ConfigurationSection getConfigurationSection(@NotNull String path);

    void addDefault(@NotNull String path, @Nullable Object value);

    @Nullable
    String getString(@NotNull String path);

    @Nullable
    String getString(@NotNull String path, @Nullable String def);

    int getInt(@NotNull String path);

    int getInt(@NotNull String path, int def);

    long getLong(@NotNull String path, long def);

    double getDouble(@NotNull String path, double def);

    boolean getBoolean(@NotNull String path);

    boolean getBoolean(@NotNull String path, boolean def);

    @NotNull
    List<String> getStringList(@NotNull String path);

    @NotNull
    List<Map<?, ?>> getMapList(@NotNull String path);
}
