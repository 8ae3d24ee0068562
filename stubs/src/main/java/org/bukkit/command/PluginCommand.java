/*
 * Stand-in for Paper's org.bukkit.command.PluginCommand: a plugin.yml command handed to the
 * plugin's executor and tab completer.
 */
package org.bukkit.command;

import java.util.Collections;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PluginCommand extends Command {

    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(@NotNull String name, @NotNull String description, @NotNull String usage,
                         @NotNull List<String> aliases, @NotNull Plugin owner) {
        super(name, description, usage, aliases);
        this.owningPlugin = owner;
    }

    @NotNull
    public Plugin getPlugin() {
        return owningPlugin;
    }

    public void setExecutor(@Nullable CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(@Nullable TabCompleter completer) {
        this.completer = completer;
    }

    /**
     * Refuses senders without the command's permission, and answers with the usage line when the
     * executor returns false.
     */
    @Override
    public boolean execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args) {
        // Paper throws CommandException for a disabled plugin and uses the plugin itself when no
        // executor is set; here both just return false.
        if (!owningPlugin.isEnabled() || executor == null) {
            return false;
        }
        if (!testPermissionSilent(sender)) {
            sender.sendMessage("I'm sorry, but you do not have permission to perform this command.");
            return true;
        }
        boolean handled = executor.onCommand(sender, this, commandLabel, args);
        if (!handled && !getUsage().isEmpty()) {
            sender.sendMessage(getUsage().replace("<command>", commandLabel));
        }
        return handled;
    }

    @Override
    @NotNull
    public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) {
        // Paper also tries an executor that is a TabCompleter before giving up.
        if (completer == null) {
            return Collections.emptyList();
        }
        List<String> result = completer.onTabComplete(sender, this, alias, args);
        return result != null ? result : Collections.emptyList();
    }
}
