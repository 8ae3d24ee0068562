/*
 * Stand-in for Paper's org.bukkit.event.player.AsyncPlayerChatEvent: a chat line before it is
 * broadcast.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.jetbrains.annotations.NotNull;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {

    /**
     * Final with no setter, so a listener cannot rewrite the chat line, unlike Paper's event,
     * which has setMessage.
     */
    private final String message;
    private boolean cancelled;

    public AsyncPlayerChatEvent(boolean async, @NotNull Player who, @NotNull String message) {
        super(who, async);
        this.message = message;
    }

    @NotNull
    public String getMessage() {
        return message;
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
