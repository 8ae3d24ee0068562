/*
 * Keeps at most one pending chat-input prompt per player, keyed by UUID, and routes that player's
 * next chat message to the prompt's PromptCallback. startPrompt closes the open inventory, sends
 * the header and subtext, schedules a 1,200-tick timeout on the player's entity scheduler, and
 * then registers the entry. handleChat, cancelPrompt, handlePlayerQuit and the timeout task each
 * begin by removing the entry from the map, so only the first of them acts on a prompt. The others
 * find null and do nothing. Input and cancel callbacks are handed to
 * PlatformScheduler.runForEntity, while the timeout's onCancel runs inside its own
 * entity-scheduled task.
 */
package dev.synevia.amenus.editor.prompt;

import dev.synevia.amenus.aMenusPlugin;
import dev.synevia.amenus.scheduler.PlatformScheduler;
import dev.synevia.amenus.scheduler.TaskHandle;
import dev.synevia.amenus.util.MessageUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChatPromptManager {

    private final aMenusPlugin plugin;
    /**
     * Holds an entry only from startPrompt until a removal path takes it out. It is read and
     * written from the chat handler and from scheduler callbacks, so a concurrent map is used.
     */
    private final Map<UUID, ActivePrompt> activePrompts = new ConcurrentHashMap<>();

    public ChatPromptManager(@NotNull aMenusPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Internal active prompt registry entry.
     */
    public static class ActivePrompt {
        private final UUID playerUuid;
        private final PromptCallback callback;
        private final TaskHandle timeoutTask;
        /**
         * Wall-clock milliseconds at the moment the entry was built, which is just after the
         * timeout task was scheduled.
         */
        private final long createdAt;

        public ActivePrompt(@NotNull UUID playerUuid, @NotNull PromptCallback callback,
                @NotNull TaskHandle timeoutTask) {
            this.playerUuid = playerUuid;
            this.callback = callback;
            this.timeoutTask = timeoutTask;
            this.createdAt = System.currentTimeMillis();
        }

        public UUID getPlayerUuid() {
            return playerUuid;
        }

        public PromptCallback getCallback() {
            return callback;
        }

        public TaskHandle getTimeoutTask() {
            return timeoutTask;
        }

        public long getCreatedAt() {
            return createdAt;
        }
    }

    /**
     * Opens a chat input prompt for a player.
     */
    public void startPrompt(@NotNull Player player, @NotNull String header, @NotNull String subtext,
            @NotNull PromptCallback callback) {
        UUID uuid = player.getUniqueId();

        // Cancel any existing prompt silently to prevent concurrent inputs
        cancelPrompt(uuid, false);

        // Close the current GUI inventory
        if (player.getOpenInventory() != null) {
            player.closeInventory();
        }

        // Send prompt messages in chat
        String prefix = plugin.getMessages().getString("prefix", "");
        MessageUtil.sendPrefixed(player, prefix, header);
        MessageUtil.send(player, subtext);

        // Schedule timeout (60 seconds = 1,200 ticks)
        TaskHandle timeoutTask = PlatformScheduler.runForEntityLater(plugin, player, () -> {
            ActivePrompt prompt = activePrompts.remove(uuid);
            if (prompt != null) {
                Player p = Bukkit.getPlayer(uuid);
                if (p != null && p.isOnline()) {
                    String timeoutMsg = plugin.getMessages().getString("prompts.timed-out",
                            "<#E63946>Input prompt timed out after 60 seconds.");
                    MessageUtil.sendPrefixed(p, prefix, timeoutMsg);
                    prompt.getCallback().onCancel(p);
                }
            }
        }, 1200L);

        // Registered after scheduling because ActivePrompt needs the TaskHandle of the timeout
        // task.
        activePrompts.put(uuid, new ActivePrompt(uuid, callback, timeoutTask));
    }

    public boolean hasActivePrompt(@NotNull UUID uuid) {
        return activePrompts.containsKey(uuid);
    }

    @Nullable
    public ActivePrompt getActivePrompt(@NotNull UUID uuid) {
        return activePrompts.get(uuid);
    }

    /**
     * Processes chat input from the player.
     * 
     * @return true if chat event should be cancelled from global chat, false
     *         otherwise.
     */
    public boolean handleChat(@NotNull Player player, @NotNull String message) {
        UUID uuid = player.getUniqueId();
        // Removing first means a second chat message sent quickly cannot reach the same callback
        // twice.
        ActivePrompt prompt = activePrompts.remove(uuid);

        if (prompt == null) {
            return false; // Not waiting for prompt input, let it broadcast globally
        }

        prompt.getTimeoutTask().cancel();

        // Surrounding spaces are stripped before the cancel check, so "  Cancel " counts as a
        // cancel request; the trimmed text is also what onInput receives.
        String trimmed = message.trim();
        String prefix = plugin.getMessages().getString("prefix", "");

        // Handle cancel request
        if (trimmed.equalsIgnoreCase("cancel")) {
            String cancelMsg = plugin.getMessages().getString("prompts.cancelled",
                    "<#E63946>Input prompt cancelled.");
            MessageUtil.sendPrefixed(player, prefix, cancelMsg);

            // Notify the callback of the cancellation on entity's thread
            PlatformScheduler.runForEntity(plugin, player, () -> {
                prompt.getCallback().onCancel(player);
            });

            // Returns true for both cancel and input, so the player's reply is kept out of global
            // chat.
            return true;
        }

        // Dispatch input callback on entity's thread
        PlatformScheduler.runForEntity(plugin, player, () -> {
            prompt.getCallback().onInput(player, trimmed);
        });

        return true;
    }

    /**
     * With notify true, the cancelled message and onCancel only happen if the player is online. An
     * absent entry is ignored.
     */
    public void cancelPrompt(@NotNull UUID uuid, boolean notify) {
        ActivePrompt prompt = activePrompts.remove(uuid);
        if (prompt != null) {
            prompt.getTimeoutTask().cancel();
            if (notify) {
                Player player = Bukkit.getPlayer(uuid);
                if (player != null && player.isOnline()) {
                    String prefix = plugin.getMessages().getString("prefix", "");
                    String cancelMsg = plugin.getMessages().getString("prompts.cancelled",
                            "<#E63946>Input prompt cancelled.");
                    MessageUtil.sendPrefixed(player, prefix, cancelMsg);
                    PlatformScheduler.runForEntity(plugin, player, () -> {
                        prompt.getCallback().onCancel(player);
                    });
                }
            }
        }
    }

    /**
     * Quitting cancels the timeout without calling onCancel, because there is no online player to
     * pass to it.
     */
    public void handlePlayerQuit(@NotNull UUID uuid) {
        ActivePrompt prompt = activePrompts.remove(uuid);
        if (prompt != null) {
            prompt.getTimeoutTask().cancel();
        }
    }

    /**
     * Each timeout task is cancelled before the map is emptied, so no timeout fires after the
     * entries are gone.
     */
    public void clearAll() {
        for (ActivePrompt prompt : activePrompts.values()) {
            prompt.getTimeoutTask().cancel();
        }
        activePrompts.clear();
    }
}
