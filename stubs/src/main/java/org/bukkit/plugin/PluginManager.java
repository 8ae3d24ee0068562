/*
 * Stand-in for Paper's org.bukkit.plugin.PluginManager: the plugins and the event bus.
 */
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PluginManager {

    @Nullable
    Plugin getPlugin(@NotNull String name);

    boolean isPluginEnabled(@NotNull String name);

    @NotNull
    Plugin[] getPlugins();

    /**
     * Registers every method of the listener annotated with EventHandler.
     */
    void registerEvents(@NotNull Listener listener, @NotNull Plugin plugin);

    /**
     * Calls the handlers for this event's type, lowest priority first.
     */
    void callEvent(@NotNull Event event);
}
