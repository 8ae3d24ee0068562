/*
 * Stand-in for Paper's org.bukkit.plugin.ServicesManager: providers of a service, such as Vault's
 * Economy, registered by other plugins.
 */
package org.bukkit.plugin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ServicesManager {

    @Nullable
    <T> RegisteredServiceProvider<T> getRegistration(@NotNull Class<T> service);
}
