/*
 * Stand-in for Paper's com.destroystokyo.paper.profile.ProfileProperty: a named profile value.
 */
package com.destroystokyo.paper.profile;

import org.jetbrains.annotations.NotNull;

/**
 * Holds no signature, unlike Paper's ProfileProperty, which can carry one.
 */
public final class ProfileProperty {

    private final String name;
    private final String value;

    public ProfileProperty(@NotNull String name, @NotNull String value) {
        this.name = name;
        this.value = value;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getValue() {
        return value;
    }
}
