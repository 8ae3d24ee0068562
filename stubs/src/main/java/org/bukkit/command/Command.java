/*
 * Stand-in for Paper's org.bukkit.command.Command: a named command that a CommandMap runs.
 */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Command {

    private final String name;
    private final String description;
    private final String usageMessage;
    private final List<String> aliases;
    private String permission;
    private CommandMap registeredTo;

    protected Command(@NotNull String name, @NotNull String description, @NotNull String usageMessage, @NotNull List<String> aliases) {
        this.name = name;
        this.description = description;
        this.usageMessage = usageMessage;
        this.aliases = new ArrayList<>(aliases);
    }

    public abstract boolean execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args);

    @NotNull
    public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) {
        // Always empty here; Bukkit's default completes online player names matching the last
        // argument.
        return Collections.emptyList();
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getDescription() {
        return description;
    }

    @NotNull
    public String getUsage() {
        return usageMessage;
    }

    @NotNull
    public List<String> getAliases() {
        return aliases;
    }

    @Nullable
    public String getPermission() {
        return permission;
    }

    public void setPermission(@Nullable String permission) {
        this.permission = permission;
    }

    /**
     * True when the permission is unset or the sender holds any of its ';'-separated nodes.
     */
    public boolean testPermissionSilent(@NotNull CommandSender sender) {
        if (permission == null || permission.isEmpty()) {
            return true;
        }
        for (String node : permission.split(";")) {
            if (sender.hasPermission(node)) {
                return true;
            }
        }
        return false;
    }

    public boolean register(@NotNull CommandMap commandMap) {
        if (registeredTo != null && registeredTo != commandMap) {
            return false;
        }
        registeredTo = commandMap;
        return true;
    }

    public boolean unregister(@NotNull CommandMap commandMap) {
        // Gives false when not registered at all; Bukkit's unregister gives true then, as it
        // allows a null map.
        if (registeredTo != commandMap) {
            return false;
        }
        registeredTo = null;
        return true;
    }

    public boolean isRegistered() {
        return registeredTo != null;
    }
}
