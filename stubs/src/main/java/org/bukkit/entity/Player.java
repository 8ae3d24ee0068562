/*
 * Stand-in for Paper's org.bukkit.entity.Player.
 */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

public interface Player extends HumanEntity, OfflinePlayer {

    boolean isOnline();

    int getLevel();

    void setLevel(int level);

    /**
     * Runs a command line, without its leading slash, as this player.
     */
    boolean performCommand(@NotNull String command);

    void playSound(@NotNull Location location, @NotNull Sound sound, float volume, float pitch);

    void sendPluginMessage(@NotNull Plugin source, @NotNull String channel, byte @NotNull [] message);

    void updateInventory();

    void updateCommands();
}
