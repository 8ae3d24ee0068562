/*
 * Part of the stand-in server (not Paper): the meta of a PLAYER_HEAD stack.
 */
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;

import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SkullMetaImpl extends ItemMetaImpl implements SkullMeta {

    private OfflinePlayer owner;
    private PlayerProfile profile;

    @Override
    @Nullable
    public OfflinePlayer getOwningPlayer() {
        return owner;
    }

    @Override
    public boolean setOwningPlayer(@Nullable OfflinePlayer owningPlayer) {
        // Owner and profile are independent here; Paper keeps both in one profile.
        this.owner = owningPlayer;
        return true;
    }

    @Override
    @Nullable
    public PlayerProfile getPlayerProfile() {
        return profile;
    }

    @Override
    public void setPlayerProfile(@Nullable PlayerProfile playerProfile) {
        this.profile = playerProfile;
    }

    @Override
    @NotNull
    public SkullMetaImpl clone() {
        return (SkullMetaImpl) super.clone();
    }
}
