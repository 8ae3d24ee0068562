package dev.synevia.amenus.listeners;

import dev.synevia.amenus.aMenusPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Hands each chat line to the prompt manager. A line that answers a prompt is cancelled, so it
 * never reaches the chat.
 */
public class ChatPromptListener implements Listener {

    private final aMenusPlugin plugin;

    public ChatPromptListener(@NotNull aMenusPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST, so the answer is cancelled before chat plugins format or relay it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        if (plugin.getChatPromptManager().handleChat(event.getPlayer(), event.getMessage())) {
            event.setCancelled(true);
        }
    }
}
