/*
 * Part of the stand-in server (not Paper): a game profile made by Bukkit.createProfile.
 */
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.destroystokyo.paper.profile.ProfileProperty;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class Profile implements PlayerProfile {

    private final UUID id;
    private final Set<ProfileProperty> properties = new LinkedHashSet<>();

    Profile(@Nullable UUID id) {
        this.id = id;
    }

    @Override
    @Nullable
    public UUID getId() {
        return id;
    }

    @Override
    @NotNull
    public Set<ProfileProperty> getProperties() {
        return properties;
    }

    @Override
    public void setProperty(@NotNull ProfileProperty property) {
        properties.removeIf(existing -> existing.getName().equals(property.getName()));
        properties.add(property);
    }
}
