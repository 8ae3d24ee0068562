/*
 * Part of the stand-in server (not Paper): the command map. Its labels live in the field
 * knownCommands, which plugins reach by reflection as they do on a server.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps lower-cased labels to commands and dispatches or completes command lines from them.
 */
public final class Commands implements CommandMap {

    private final Map<String, Command> knownCommands = new HashMap<>();

    @Override
    public boolean register(@NotNull String fallbackPrefix, @NotNull Command command) {
        String label = command.getName().toLowerCase(Locale.ROOT);
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT);
        knownCommands.put(prefix + ":" + label, command);
        boolean registered = knownCommands.putIfAbsent(label, command) == null;
        for (String alias : command.getAliases()) {
            String aliasLabel = alias.toLowerCase(Locale.ROOT);
            knownCommands.put(prefix + ":" + aliasLabel, command);
            knownCommands.putIfAbsent(aliasLabel, command);
        }
        command.register(this);
        return registered;
    }

    @Nullable
    Command getCommand(@NotNull String label) {
        return knownCommands.get(label.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean dispatch(@NotNull CommandSender sender, @NotNull String commandLine) {
        String[] parts = commandLine.split(" ");
        Command command = parts.length == 0 ? null : getCommand(parts[0]);
        if (command == null) {
            return false;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            Logger.getLogger("Server").log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "'", t);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /**
     * Labels starting with the line while it has no space; after that, the command's own
     * completions for the words typed.
     */
    @Override
    @NotNull
    public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String commandLine) {
        int space = commandLine.indexOf(' ');
        if (space < 0) {
            List<String> labels = new ArrayList<>();
            for (Map.Entry<String, Command> entry : knownCommands.entrySet()) {
                if (entry.getKey().startsWith(commandLine.toLowerCase(Locale.ROOT)) && entry.getValue().testPermissionSilent(sender)) {
                    labels.add(entry.getKey());
                }
            }
            Collections.sort(labels);
            return labels;
        }
        Command command = getCommand(commandLine.substring(0, space));
        // The real map returns null for an unknown or forbidden command; this stub returns an
        // empty list and skips the permission check.
        if (command == null) {
            return Collections.emptyList();
        }
        return command.tabComplete(sender, commandLine.substring(0, space), commandLine.substring(space + 1).split(" ", -1));
    }
}
