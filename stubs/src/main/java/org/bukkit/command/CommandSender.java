/*
 * Stand-in for Paper's org.bukkit.command.CommandSender: whoever runs a command and gets replies.
 */
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.jetbrains.annotations.NotNull;

public interface CommandSender {

    void sendMessage(@NotNull String message);

    void sendMessage(@NotNull Component message);

    boolean hasPermission(@NotNull String permission);

    @NotNull
    String getName();
}
