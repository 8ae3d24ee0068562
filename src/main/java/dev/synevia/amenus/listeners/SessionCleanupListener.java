/*
 * Releases every per-player state kept by other components when a player leaves, whether by
 * quitting or by being kicked. Both events funnel into cleanupPlayer, which clears any pending
 * chat prompt, editor session, action depth counter, running animation and click cooldown for that
 * UUID. Each component is fetched from the plugin and skipped when it returns null.
 */
package dev.synevia.amenus.listeners;

import dev.synevia.amenus.aMenusPlugin;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jetbrains.annotations.NotNull;

public class SessionCleanupListener implements Listener {

    private final aMenusPlugin plugin;

    public SessionCleanupListener(@NotNull aMenusPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR priority runs this after other listeners have handled the event.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        cleanupPlayer(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerKick(org.bukkit.event.player.PlayerKickEvent event) {
        cleanupPlayer(event.getPlayer());
    }

    private void cleanupPlayer(@NotNull Player player) {
        UUID uuid = player.getUniqueId();

        // Null checks let cleanup run even when a component has not been created.
        if (plugin.getChatPromptManager() != null) {
            plugin.getChatPromptManager().handlePlayerQuit(uuid);
        }
        if (plugin.getEditorManager() != null) {
            plugin.getEditorManager().endSession(uuid);
        }
        if (plugin.getActionExecutor() != null) {
            plugin.getActionExecutor().clearDepth(uuid);
        }
        if (plugin.getAnimationManager() != null) {
            plugin.getAnimationManager().stopAnimation(uuid);
        }
        if (plugin.getRuntimeMenuListener() != null) {
            plugin.getRuntimeMenuListener().clearCooldown(uuid);
        }
    }
}
