/*
 * Stand-in for Paper's org.bukkit.event.player.PlayerCommandPreprocessEvent: a typed command line,
 * slash included, before the command map sees it.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.jetbrains.annotations.NotNull;

public class PlayerCommandPreprocessEvent extends PlayerEvent implements Cancellable {

    private String message;
    private boolean cancelled;

    public PlayerCommandPreprocessEvent(@NotNull Player player, @NotNull String message) {
        super(player);
        this.message = message;
    }

    @NotNull
    public String getMessage() {
        return message;
    }

    /**
     * Takes any string here, while Paper's setMessage throws IllegalArgumentException for a null
     * or empty command.
     */
    public void setMessage(@NotNull String message) {
        this.message = message;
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
