/*
 * Stand-in for Paper's org.bukkit.event.player.PlayerEvent: an event about one player.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.jetbrains.annotations.NotNull;

public abstract class PlayerEvent extends Event {

    protected final Player player;

    protected PlayerEvent(@NotNull Player player) {
        this(player, false);
    }

    protected PlayerEvent(@NotNull Player player, boolean async) {
        super(async);
        this.player = player;
    }

    @NotNull
    public final Player getPlayer() {
        return player;
    }
}
