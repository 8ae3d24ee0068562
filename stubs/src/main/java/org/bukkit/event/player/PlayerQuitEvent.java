/*
 * Stand-in for Paper's org.bukkit.event.player.PlayerQuitEvent.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PlayerQuitEvent extends PlayerEvent {

    public PlayerQuitEvent(@NotNull Player who) {
        super(who);
    }
}
