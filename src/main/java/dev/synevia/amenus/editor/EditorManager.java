package dev.synevia.amenus.editor;

import dev.synevia.amenus.data.MenuData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditorManager {

    /**
     * Keyed by player UUID, so each player has at most one session at a time; the concurrent map
     * allows lookups from any thread.
     */
    private final Map<UUID, EditorSession> activeSessions = new ConcurrentHashMap<>();

    /**
     * Starts a fresh working session when opening a menu in the editor GUI.
     */
    @NotNull
    public EditorSession startSession(@NotNull Player player, @NotNull MenuData menu) {
        EditorSession session = new EditorSession(player.getUniqueId(), menu);
        // This replaces any earlier session for the same player, and that session's working copy
        // and clipboard are dropped.
        activeSessions.put(player.getUniqueId(), session);
        return session;
    }

    /**
     * Retrieves the active editor session for a player.
     */
    @Nullable
    public EditorSession getSession(@NotNull UUID playerUuid) {
        return activeSessions.get(playerUuid);
    }

    /**
     * Retrieves the active editor session for a player.
     */
    @Nullable
    public EditorSession getSession(@NotNull Player player) {
        return activeSessions.get(player.getUniqueId());
    }

    /**
     * Checks if a player currently has an active edit session.
     */
    public boolean isInSession(@NotNull UUID playerUuid) {
        return activeSessions.containsKey(playerUuid);
    }

    /**
     * Ends an editor session for a player.
     */
    public void endSession(@NotNull UUID playerUuid) {
        // Removing a player with no session does nothing.
        activeSessions.remove(playerUuid);
    }

    /**
     * Clears all sessions from memory.
     */
    public void clearAll() {
        activeSessions.clear();
    }
}
