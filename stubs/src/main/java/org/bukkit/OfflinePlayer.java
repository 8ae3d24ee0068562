/*
 * Stand-in for Paper's org.bukkit.OfflinePlayer: a player known by name and id.
 */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    String getName();

    UUID getUniqueId();
}
