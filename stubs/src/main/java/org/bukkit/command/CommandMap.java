/*
 * Stand-in for Paper's org.bukkit.command.CommandMap: labels to commands.
 */
package org.bukkit.command;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface CommandMap {

    /**
     * Registers under "prefix:name" always and under the plain name and aliases unless taken.
     */
    boolean register(@NotNull String fallbackPrefix, @NotNull Command command);

    /**
     * False when no command has the line's label.
     */
    boolean dispatch(@NotNull CommandSender sender, @NotNull String commandLine);

    @NotNull
    List<String> tabComplete(@NotNull CommandSender sender, @NotNull String commandLine);
}
