/*
 * Stand-in for Paper's org.bukkit.event.player.PlayerKickEvent.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.jetbrains.annotations.NotNull;

public class PlayerKickEvent extends PlayerEvent implements Cancellable {

    private boolean cancelled;

    public PlayerKickEvent(@NotNull Player who) {
        super(who);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
