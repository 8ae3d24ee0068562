/*
 * Stand-in for Paper's org.bukkit.plugin.RegisteredServiceProvider: one provider of a service.
 */
package org.bukkit.plugin;

import org.jetbrains.annotations.NotNull;

public final class RegisteredServiceProvider<T> {

    private final T provider;

    public RegisteredServiceProvider(@NotNull T provider) {
        this.provider = provider;
    }

    @NotNull
    public T getProvider() {
        return provider;
    }
}
