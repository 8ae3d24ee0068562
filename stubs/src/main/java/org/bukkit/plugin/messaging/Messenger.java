/*
 * Stand-in for Paper's org.bukkit.plugin.messaging.Messenger: the channels a plugin may send
 * plugin messages on.
 */
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public interface Messenger {

    void registerOutgoingPluginChannel(@NotNull Plugin plugin, @NotNull String channel);

    void unregisterOutgoingPluginChannel(@NotNull Plugin plugin);

    boolean isOutgoingChannelRegistered(@NotNull Plugin plugin, @NotNull String channel);
}
