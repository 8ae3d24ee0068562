package dev.synevia.amenus.editor.prompt;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * At most one of these methods runs per prompt. Neither runs when the prompt is replaced by a new
 * one, when the player quits, or when it is cancelled without notify.
 */
public interface PromptCallback {

    /**
     * Called when the player types something in chat during an active prompt.
     * 
     * @param player  The player.
     * @param message The text input.
     */
    void onInput(@NotNull Player player, @NotNull String message);

    /**
     * Called when the prompt times out or is cancelled by the player.
     * 
     * @param player The player.
     */
    default void onCancel(@NotNull Player player) {
        // No-op by default
    }
}
