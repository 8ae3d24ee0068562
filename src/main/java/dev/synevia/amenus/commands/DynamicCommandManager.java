/*
 * Turns each menu's configured open commands into live server commands at runtime, and removes
 * them again. The constructor finds the server's command map and its label table once, by
 * reflection. refreshCommands first unregisters everything the previous pass added. It then
 * registers one DynamicMenuCommand per distinct normalized alias, tracks each in
 * registeredCommands, and asks online players' clients to reload their command lists. Each command
 * stores only a menu id and looks the menu up when run. refreshCommands and unregisterAll are
 * synchronized on the manager, so a refresh and a teardown never interleave.
 */
package dev.synevia.amenus.commands;

import dev.synevia.amenus.aMenusPlugin;
import dev.synevia.amenus.data.MenuData;
import dev.synevia.amenus.gui.RuntimeMenuGUI;
import dev.synevia.amenus.scheduler.PlatformScheduler;
import dev.synevia.amenus.util.MessageUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class DynamicCommandManager {

    private final aMenusPlugin plugin;
    /**
     * Maps each normalized alias to the command the last refresh registered for it. unregisterAll
     * walks this map, so a command left out of it would stay registered.
     */
    private final Map<String, DynamicMenuCommand> registeredCommands = new HashMap<>();
    /**
     * Stays null if both reflective lookups fail; refreshCommands then registers nothing.
     */
    private CommandMap commandMap;
    /**
     * The command map's live label-to-command table, used to remove labels directly. It is null if
     * both lookups fail, and unregisterAll then only clears its own tracking.
     */
    private Map<String, Command> knownCommands;

    public DynamicCommandManager(@NotNull aMenusPlugin plugin) {
        this.plugin = plugin;
        // Resolved once here; every later refresh reuses the same map and table.
        initCommandMap();
    }

    @SuppressWarnings("unchecked")
    private void initCommandMap() {
        try {
            // Try to get the server's CommandMap via reflection
            java.lang.reflect.Method getCommandMapMethod = Bukkit.getServer().getClass().getMethod("getCommandMap");
            commandMap = (CommandMap) getCommandMapMethod.invoke(Bukkit.getServer());
        } catch (Throwable ignored) {
            try {
                // The fallback reads a field declared on the server's runtime class itself,
                // because getDeclaredField does not search superclasses.
                java.lang.reflect.Field field = Bukkit.getServer().getClass().getDeclaredField("commandMap");
                field.setAccessible(true);
                commandMap = (CommandMap) field.get(Bukkit.getServer());
            } catch (Throwable t) {
                // Only logged, so the plugin keeps running without dynamic commands.
                plugin.getLogger().warning("[aMenus] Could not retrieve server CommandMap: " + t.getMessage());
            }
        }

        if (commandMap != null) {
            try {
                // Tries the declared field first and the getKnownCommands method second; if both
                // fail, knownCommands stays null.
                java.lang.reflect.Field knownCommandsField = commandMap.getClass().getDeclaredField("knownCommands");
                knownCommandsField.setAccessible(true);
                knownCommands = (Map<String, Command>) knownCommandsField.get(commandMap);
            } catch (Throwable ignored) {
                try {
                    java.lang.reflect.Method getKnownCommands = commandMap.getClass().getMethod("getKnownCommands");
                    knownCommands = (Map<String, Command>) getKnownCommands.invoke(commandMap);
                } catch (Throwable ignored2) {
                }
            }
        }
    }

    /**
     * Refreshes and registers all menu open commands/aliases dynamically.
     */
    public synchronized void refreshCommands() {
        // Unregistering first makes aliases dropped from a menu, or belonging to deleted menus,
        // lose their commands.
        unregisterAll();
        if (commandMap == null) {
            return;
        }

        for (MenuData menu : plugin.getMenuRepository().getAllMenus()) {
            for (String alias : menu.getOpenCommands()) {
                // Example: " Shop " and "SHOP" both become "shop", so they count as one alias.
                String cleanAlias = alias.trim().toLowerCase(Locale.ROOT);
                // An alias already registered for an earlier menu is skipped, so every command
                // object holding a label stays tracked and is unregistered on the next refresh.
                if (cleanAlias.isEmpty() || registeredCommands.containsKey(cleanAlias)) {
                    continue;
                }

                // Create command
                DynamicMenuCommand cmd = new DynamicMenuCommand(cleanAlias, menu.getId(), plugin);
                // Register to CommandMap under "amenus" namespace
                commandMap.register("amenus", cmd);
                registeredCommands.put(cleanAlias, cmd);
            }
        }
        // Runs after registration so clients receive the new command set.
        syncClientCommands();
    }

    /**
     * Unregisters all dynamically created commands.
     */
    public synchronized void unregisterAll() {
        if (knownCommands != null) {
            for (Map.Entry<String, DynamicMenuCommand> entry : registeredCommands.entrySet()) {
                String alias = entry.getKey();
                DynamicMenuCommand cmd = entry.getValue();
                // Detaches the command from the map before its labels are removed from the table.
                cmd.unregister(commandMap);

                // The two-argument remove deletes the plain label only while it still maps to this
                // exact command, so another plugin's command holding the same label is kept.
                knownCommands.remove(alias, cmd);
                // The "amenus:"-prefixed label is removed whatever it maps to.
                knownCommands.remove("amenus:" + alias);
            }
        }
        // Cleared even when knownCommands is null, so the next refresh starts from an empty map.
        registeredCommands.clear();
    }

    /**
     * Resends the command list to online players so their tab completion is up to date.
     */
    public void syncClientCommands() {
        try {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player != null && player.isOnline()) {
                    // Each update is scheduled per player through the plugin's scheduler wrapper.
                    // Failures are swallowed, so one player's error does not stop the others.
                    PlatformScheduler.runForEntity(plugin, player, () -> {
                        try {
                            player.updateCommands();
                        } catch (Throwable ignored) {
                        }
                    });
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Dynamic command that opens a specific Menu.
     */
    private static class DynamicMenuCommand extends Command {
        /**
         * Only the id is kept; the menu is looked up on every execution, so reloaded menu data is
         * picked up.
         */
        private final String menuId;
        private final aMenusPlugin plugin;

        public DynamicMenuCommand(@NotNull String name, @NotNull String menuId, @NotNull aMenusPlugin plugin) {
            super(name, "Opens the " + menuId + " menu", "/" + name, Collections.emptyList());
            this.menuId = menuId;
            this.plugin = plugin;
            // Require open permission
            this.setPermission("amenus.use;amenus.open." + menuId + ";amenus.admin");
        }

        @Override
        public boolean execute(@NotNull CommandSender sender, @NotNull String commandLabel, @NotNull String[] args) {
            // Senders that are not players get a plain message. Every path returns true.
            if (!(sender instanceof Player player)) {
                sender.sendMessage("This command can only be executed by in-game players.");
                return true;
            }

            // A menu deleted since registration yields a message instead of opening.
            MenuData menu = plugin.getMenuRepository().getMenu(menuId);
            if (menu == null) {
                String prefix = plugin.getMessages().getString("prefix", "");
                MessageUtil.sendPrefixed(player, prefix, "<#FF3333>This menu is no longer available.");
                return true;
            }

            // Permission check
            String permNode = "amenus.open." + menu.getId();
            // Any one of the three nodes is enough. Example: a player holding only
            // amenus.open.shop can open the "shop" menu but no other.
            if (!player.hasPermission("amenus.use") && !player.hasPermission(permNode) && !player.hasPermission("amenus.admin")) {
                String prefix = plugin.getMessages().getString("prefix", "");
                String denyMsg = plugin.getMessages().getString("commands.no-permission", "<#FF3333>You do not have permission to open this menu.");
                MessageUtil.sendPrefixed(player, prefix, denyMsg);
                return true;
            }

            RuntimeMenuGUI.open(plugin, player, menu);
            // The sound name comes from config key sounds.open, with the shown default.
            MessageUtil.playSound(player, plugin.getConfig().getString("sounds.open", "BLOCK_CHEST_OPEN"));
            return true;
        }

        @Override
        public @NotNull List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) {
            // Offers no suggestions for arguments.
            return Collections.emptyList();
        }
    }
}
