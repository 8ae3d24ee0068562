/*
 * Stand-in for Paper's org.bukkit.inventory.meta.SkullMeta: a player head's owner or profile.
 */
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.Nullable;

public interface SkullMeta extends ItemMeta {

    @Nullable
    OfflinePlayer getOwningPlayer();

    boolean setOwningPlayer(@Nullable OfflinePlayer owner);

    @Nullable
    PlayerProfile getPlayerProfile();

    void setPlayerProfile(@Nullable PlayerProfile profile);
}
