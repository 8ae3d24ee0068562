/*
 * Stand-in for Paper's com.destroystokyo.paper.profile.PlayerProfile: a game profile with
 * properties such as a head's "textures".
 */
package com.destroystokyo.paper.profile;

import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PlayerProfile {

    @Nullable
    UUID getId();

    @NotNull
    Set<ProfileProperty> getProperties();

    /**
     * Replaces any property of the same name.
     */
    void setProperty(@NotNull ProfileProperty property);
}
