/*
 * Handles the /amenus command and its tab completion on a Bukkit server by sending the first
 * argument to one handler per subcommand. Each handler checks permissions and validates its
 * arguments. It then works through the plugin's menu repository, editor manager and GUI classes,
 * and replies with message templates whose {menu}, {size} and similar placeholders are filled in.
 * Create, edit and import put players into an editor session that is started just before the
 * editor GUI opens, while open shows the runtime menu. Delete takes two steps: a first request is
 * stored per sender in a shared map, and a matching "confirm" within 15 seconds carries it out.
 */
package dev.synevia.amenus.commands;

import dev.synevia.amenus.aMenusPlugin;
import dev.synevia.amenus.data.MenuData;
import dev.synevia.amenus.editor.EditorSession;
import dev.synevia.amenus.gui.EditorGUI;
import dev.synevia.amenus.gui.RuntimeMenuGUI;
import dev.synevia.amenus.importer.DeluxeMenusImporter;
import dev.synevia.amenus.util.MessageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One instance serves as both executor and tab completer. Its only state that changes between
 * calls is the map of pending delete requests.
 */
public class AMenusCommand implements CommandExecutor, TabCompleter {
    private final aMenusPlugin plugin;
    /**
     * Holds at most one pending delete request per sender, keyed by the player's UUID or by the
     * fixed console UUID. A new request from the same sender replaces the older one. Entries are
     * removed only when a confirmed delete uses them.
     */
    private final Map<UUID, DeleteConfirmation> pendingDeletions = new ConcurrentHashMap<>();

    public AMenusCommand(@NotNull aMenusPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Records which menu a sender asked to delete and the moment the request was made, so a later
     * "confirm" can be matched against both.
     */
    private static class DeleteConfirmation {
        private final String menuId;
        private final long timestamp;

        public DeleteConfirmation(String menuId) {
            this.menuId = menuId;
            this.timestamp = System.currentTimeMillis();
        }

        /**
         * The window is strict: a request made at time t is still valid at t+14999 ms but not at
         * t+15000 ms.
         */
        public boolean isValid() {
            return (System.currentTimeMillis() - timestamp) < 15000; // 15 seconds
        }
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The prefix is read once per command and passed to every handler. The help and tutorial
        // output do not use it.
        String prefix = plugin.getMessages().getString("prefix", "");

        // A bare "/amenus" shows the help text instead of failing.
        if (args.length == 0) {
            sendHelpMenu(sender, label);
            return true;
        }

        // Lowercased so that "CREATE" and "Create" reach the same case. Any word that is not
        // listed falls through to the help text.
        String sub = args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "create" -> handleCreate(sender, args, prefix);
            case "edit" -> handleEdit(sender, args, prefix);
            case "delete" -> handleDelete(sender, args, prefix);
            case "list" -> handleList(sender, prefix);
            case "open" -> handleOpen(sender, args, prefix);
            case "resize" -> handleResize(sender, args, prefix);
            case "reload" -> handleReload(sender, prefix);
            case "import" -> handleImport(sender, args, prefix);
            case "tutorial" -> handleTutorial(sender, prefix);
            case "help" -> sendHelpMenu(sender, label);
            default -> sendHelpMenu(sender, label);
        }

        // Returning true in every path means Bukkit never prints the command's default usage line;
        // each handler sends its own usage message.
        return true;
    }

    private void handleCreate(CommandSender sender, String[] args, String prefix) {
        // The subcommand's own node and the umbrella "amenus.admin" node each grant access on
        // their own.
        if (!sender.hasPermission("amenus.admin.create") && !sender.hasPermission("amenus.admin")) {
            sendNoPermission(sender, prefix);
            return;
        }
        // The editor is an inventory GUI, so a console sender is turned away here, after the
        // permission check.
        if (!(sender instanceof Player player)) {
            MessageUtil.sendPrefixed(sender, prefix, plugin.getMessages().getString("commands.player-only", "<#E63946>Only players can execute editor commands."));
            return;
        }
        if (args.length < 2) {
            MessageUtil.sendPrefixed(player, prefix, "<#E63946>Usage: <#00FFAA>/amenus create <menu-name>");
            return;
        }
        // The id is lowercased before the pattern check, so "Shop_2" becomes "shop_2" and passes,
        // while "shop!" is rejected.
        String menuId = args[1].toLowerCase(Locale.ROOT);
        if (!menuId.matches("^[a-zA-Z0-9_-]+$")) {
            MessageUtil.sendPrefixed(player, prefix, "<#E63946>Menu name must only contain letters, numbers, hyphens, and underscores.");
            return;
        }
        // An existing id is refused, so create never overwrites a menu that is already stored.
        if (plugin.getMenuRepository().hasMenu(menuId)) {
            String existsMsg = plugin.getMessages().getString("commands.menu-already-exists", "<#E63946>Menu already exists!").replace("{menu}", menuId);
            MessageUtil.sendPrefixed(player, prefix, existsMsg);
            return;
        }
        // Size and title come from config, falling back to 54 slots and a fixed title when the
        // keys are absent.
        int defaultSize = plugin.getConfig().getInt("default-menu-size", 54);
        String defaultTitle = plugin.getConfig().getString("default-menu-title", "<#333333><bold>CUSTOM MENU</bold>");
        MenuData newMenu = new MenuData(menuId, defaultTitle, defaultSize);
        // The menu is registered first so that a later hasMenu or getMenu finds it, and is then
        // saved to disk.
        plugin.getMenuRepository().registerMenu(newMenu);
        plugin.getMenuRepository().saveMenu(newMenu);

        // The session has to exist before the GUI opens, because EditorGUI.open takes it as an
        // argument.
        EditorSession session = plugin.getEditorManager().startSession(player, newMenu);
        String createdMsg = plugin.getMessages().getString("commands.menu-created", "<#00FFAA>Menu created! Opening visual editor...").replace("{menu}", menuId);
        MessageUtil.sendPrefixed(player, prefix, createdMsg);
        EditorGUI.open(plugin, player, session);
    }

    private void handleEdit(CommandSender sender, String[] args, String prefix) {
        if (!sender.hasPermission("amenus.admin.edit") && !sender.hasPermission("amenus.admin")) {
            sendNoPermission(sender, prefix);
            return;
        }
        if (!(sender instanceof Player player)) {
            MessageUtil.sendPrefixed(sender, prefix, plugin.getMessages().getString("commands.player-only", "<#E63946>Only players can execute editor commands."));
            return;
        }
        if (args.length < 2) {
            MessageUtil.sendPrefixed(player, prefix, "<#E63946>Usage: <#00FFAA>/amenus edit <menu-name>");
            return;
        }
        String menuId = args[1].toLowerCase(Locale.ROOT);
        // A null result means no menu with that lowercased id is loaded, and the command stops
        // with the not-found message.
        MenuData menu = plugin.getMenuRepository().getMenu(menuId);
        if (menu == null) {
            String notFoundMsg = plugin.getMessages().getString("commands.menu-not-found", "<#E63946>Menu '{menu}' was not found.").replace("{menu}", menuId);
            MessageUtil.sendPrefixed(player, prefix, notFoundMsg);
            return;
        }
        // Editing opens the stored menu object itself, not a copy made here.
        EditorSession session = plugin.getEditorManager().startSession(player, menu);
        EditorGUI.open(plugin, player, session);
    }

    private void handleDelete(CommandSender sender, String[] args, String prefix) {
        if (!sender.hasPermission("amenus.admin.delete") && !sender.hasPermission("amenus.admin")) {
            sendNoPermission(sender, prefix);
            return;
        }
        // Unlike create and edit, delete works from the console too, so no player check comes
        // before the usage check.
        if (args.length < 2) {
            MessageUtil.sendPrefixed(sender, prefix, "<#E63946>Usage: <#00FFAA>/amenus delete <menu-name> [confirm]");
            return;
        }
        String menuId = args[1].toLowerCase(Locale.ROOT);
        MenuData menu = plugin.getMenuRepository().getMenu(menuId);
        if (menu == null) {
            String notFoundMsg = plugin.getMessages().getString("commands.menu-not-found", "<#E63946>Menu '{menu}' was not found.").replace("{menu}", menuId);
            MessageUtil.sendPrefixed(sender, prefix, notFoundMsg);
            return;
        }
        // The third argument is compared without regard to case, so "CONFIRM" counts as well.
        boolean isConfirmed = args.length >= 3 && args[2].equalsIgnoreCase("confirm");
        // Every non-player sender maps to the same UUID built from "CONSOLE", so all console
        // senders share one pending slot.
        UUID senderUuid = (sender instanceof Player p) ? p.getUniqueId() : UUID.nameUUIDFromBytes("CONSOLE".getBytes());
        // "confirm" counts only within 15 seconds of this sender asking to delete this menu;
        // otherwise it is taken as a fresh request.
        DeleteConfirmation pending = pendingDeletions.get(senderUuid);
        isConfirmed = isConfirmed && pending != null && pending.isValid() && pending.menuId.equals(menuId);

        if (isConfirmed) {
            // The pending entry is dropped before the delete runs, so one confirmation cannot be
            // used twice. After a failed delete the sender has to make a new request.
            pendingDeletions.remove(senderUuid);
            // A false result leads to the disk-failure message rather than the success message.
            boolean deleted = plugin.getMenuRepository().deleteMenu(menuId);
            if (deleted) {
                String deletedMsg = plugin.getMessages().getString("commands.menu-deleted", "<#E63946>Menu '{menu}' has been permanently deleted.").replace("{menu}", menuId);
                MessageUtil.sendPrefixed(sender, prefix, deletedMsg);
                if (sender instanceof Player p) {
                    // Only players hear the sound. The sound name comes from config and falls back
                    // to ENTITY_ITEM_BREAK.
                    MessageUtil.playSound(p, plugin.getConfig().getString("sounds.delete", "ENTITY_ITEM_BREAK"));
                }
            } else {
                MessageUtil.sendPrefixed(sender, prefix, "<#E63946>Failed to delete menu file from disk.");
            }
        } else {
            // This branch covers first requests, expired ones, a "confirm" for a different menu,
            // and a "confirm" with nothing pending. Each one starts or restarts the 15-second
            // window.
            pendingDeletions.put(senderUuid, new DeleteConfirmation(menuId));
            String confirmMsg = plugin.getMessages().getString("commands.menu-delete-confirm", "<#E63946>Type /amenus delete {menu} confirm to proceed.").replace("{menu}", menuId);
            MessageUtil.sendPrefixed(sender, prefix, confirmMsg);
        }
    }

    private void handleList(CommandSender sender, String prefix) {
        if (!sender.hasPermission("amenus.admin.list") && !sender.hasPermission("amenus.admin")) {
            sendNoPermission(sender, prefix);
            return;
        }
        Collection<MenuData> menus = plugin.getMenuRepository().getAllMenus();
        // An empty collection gets one message in place of a header with a count of zero.
        if (menus.isEmpty()) {
            MessageUtil.sendPrefixed(sender, prefix, plugin.getMessages().getString("commands.list-empty", "<#E63946>No menus found."));
            return;
        }

        // {count} is the number of menus returned, for example "(3)" when three menus are loaded.
        String header = plugin.getMessages().getString("commands.list-header", "<gradient:#00FFAA:#0088FF><bold>AVAILABLE MENUS</bold></gradient> ({count})").replace("{count}", String.valueOf(menus.size()));
        MessageUtil.send(sender, header);
        for (MenuData menu : menus) {
            // Besides {name} and {size}, {title} is replaced too, so a custom list-item template
            // may show each menu's title.
            String itemStr = plugin.getMessages().getString("commands.list-item", "  <#00FFAA>• <#FFFFFF>{name} <gray>- {size} slots").replace("{name}", menu.getId()).replace("{size}", String.valueOf(menu.getSize())).replace("{title}", menu.getTitle());
            MessageUtil.send(sender, itemStr);
        }
    }

    private void handleOpen(CommandSender sender, String[] args, String prefix) {
        if (args.length < 2) {
            MessageUtil.sendPrefixed(sender, prefix, "<#E63946>Usage: <#00FFAA>/amenus open <menu-name> [player]");
            return;
        }
        String menuId = args[1].toLowerCase(Locale.ROOT);
        MenuData menu = plugin.getMenuRepository().getMenu(menuId);
        if (menu == null) {
            String notFoundMsg = plugin.getMessages().getString("commands.menu-not-found", "<#E63946>Menu '{menu}' was not found.").replace("{menu}", menuId);
            MessageUtil.sendPrefixed(sender, prefix, notFoundMsg);
            return;
        }
        // A third argument means opening the menu for another player, which needs an admin node.
        // amenus.use alone is not enough.
        if (args.length >= 3) {
            if (!sender.hasPermission("amenus.admin.open") && !sender.hasPermission("amenus.admin")) {
                sendNoPermission(sender, prefix);
                return;
            }
            Player target = Bukkit.getPlayer(args[2]);
            // Both a missing player and one who is not online get the same message, echoing the
            // name as typed.
            if (target == null || !target.isOnline()) {
                String pNotFound = plugin.getMessages().getString("commands.player-not-found", "<#E63946>Player '{player}' is not online.").replace("{player}", args[2]);
                MessageUtil.sendPrefixed(sender, prefix, pNotFound);
                return;
            }
            RuntimeMenuGUI.open(plugin, target, menu);
            String openMsg = plugin.getMessages().getString("commands.menu-opened-target", "<#00FFAA>Opened menu '{menu}' for player {player}.").replace("{menu}", menuId).replace("{player}", target.getName());
            MessageUtil.sendPrefixed(sender, prefix, openMsg);
        } else {
            // Without a target the sender opens the menu for themselves, which only a player can
            // do.
            if (!(sender instanceof Player player)) {
                MessageUtil.sendPrefixed(sender, prefix, "<#E63946>You must specify a target player when running from console.");
                return;
            }
            // Any one of the three nodes is enough for a player to open a menu for themselves.
            if (!player.hasPermission("amenus.admin.open") && !player.hasPermission("amenus.admin") && !player.hasPermission("amenus.use")) {
                sendNoPermission(player, prefix);
                return;
            }
            RuntimeMenuGUI.open(plugin, player, menu);
        }
    }

    private void handleResize(CommandSender sender, String[] args, String prefix) {
        if (!sender.hasPermission("amenus.admin.resize") && !sender.hasPermission("amenus.admin")) {
            sendNoPermission(sender, prefix);
            return;
        }
        // Both the menu name and the size are required before the menu is looked up.
        if (args.length < 3) {
            MessageUtil.sendPrefixed(sender, prefix, "<#E63946>Usage: <#00FFAA>/amenus resize <menu-name> <9|18|27|36|45|54>");
            return;
        }
        String menuId = args[1].toLowerCase(Locale.ROOT);
        MenuData menu = plugin.getMenuRepository().getMenu(menuId);
        if (menu == null) {
            String notFoundMsg = plugin.getMessages().getString("commands.menu-not-found", "<#E63946>Menu '{menu}' was not found.").replace("{menu}", menuId);
            MessageUtil.sendPrefixed(sender, prefix, notFoundMsg);
            return;
        }
        try {
            int newSize = Integer.parseInt(args[2]);
            // Only whole rows from one to six are accepted: 27 passes, while 30 (remainder 3), 0
            // and 63 are rejected.
            if (newSize < 9 || newSize > 54 || newSize % 9 != 0) {
                MessageUtil.sendPrefixed(sender, prefix, plugin.getMessages().getString("commands.invalid-size", "<#E63946>Invalid menu size!"));
                return;
            }
            // The size is changed on the stored menu object and then written to disk.
            menu.setSize(newSize);
            plugin.getMenuRepository().saveMenu(menu);
            String resizeMsg = plugin.getMessages().getString("commands.menu-resized", "<#00FFAA>Menu '{menu}' resized to {size} slots.").replace("{menu}", menuId).replace("{size}", String.valueOf(newSize));
            MessageUtil.sendPrefixed(sender, prefix, resizeMsg);
        } catch (NumberFormatException e) {
            MessageUtil.sendPrefixed(sender, prefix, plugin.getMessages().getString("commands.invalid-size", "<#E63946>Invalid menu size!"));
        }
    }

    private void handleReload(CommandSender sender, String prefix) {
        if (!sender.hasPermission("amenus.admin.reload") && !sender.hasPermission("amenus.admin")) {
            sendNoPermission(sender, prefix);
            return;
        }
        // The success message is sent only after reloadPlugin returns without throwing.
        plugin.reloadPlugin();
        MessageUtil.sendPrefixed(sender, prefix, plugin.getMessages().getString("commands.reloaded", "<#00FFAA>All menus and configs reloaded!"));
    }

    private void handleImport(CommandSender sender, String[] args, String prefix) {
        // Importing creates a new menu, so it is gated by the create permission rather than a
        // separate node.
        if (!sender.hasPermission("amenus.admin.create") && !sender.hasPermission("amenus.admin")) {
            sendNoPermission(sender, prefix);
            return;
        }
        if (args.length < 3) {
            MessageUtil.sendPrefixed(sender, prefix, "<#F87171>Usage: <#38BDF8>/amenus import <deluxemenus|chestcommands> <file_or_menu_name> [target_id]");
            return;
        }

        String pluginSource = args[1].toLowerCase(Locale.ROOT);
        String fileName = args[2];
        // A bare name gains the extension, so "shop" is looked up as "shop.yml".
        if (!fileName.endsWith(".yml")) {
            fileName = fileName + ".yml";
        }
        // Every ".yml" occurrence is removed from the file's own name before lowercasing, so
        // "extra/Shop.yml" becomes "shop". This value is the menu id unless a fourth argument
        // overrides it.
        String baseName = new File(fileName).getName().replace(".yml", "").toLowerCase(Locale.ROOT);
        String targetMenuId = args.length >= 4 ? args[3].toLowerCase(Locale.ROOT) : baseName;
        // As with create, an existing id is refused so an import never replaces a menu.
        if (plugin.getMenuRepository().hasMenu(targetMenuId)) {
            MessageUtil.sendPrefixed(sender, prefix, plugin.getMessages().getString("commands.menu-already-exists", "<#E63946>Menu already exists!").replace("{menu}", targetMenuId));
            return;
        }

        // The variable stays null when no candidate location holds the file, which leads to the
        // not-found branch further down.
        File targetFile = null;
        File serverPluginsDir = plugin.getDataFolder().getParentFile();

        // For this source four places are tried in order: the other plugin's gui_menus folder,
        // that plugin's own folder, this plugin's imports folder, and finally the path relative to
        // the server's working directory. The first one that exists is used.
        if (pluginSource.equals("deluxemenus")) {
            File dmGuiDir = new File(serverPluginsDir, "DeluxeMenus" + File.separator + "gui_menus" + File.separator + fileName);
            File dmRoot = new File(serverPluginsDir, "DeluxeMenus" + File.separator + fileName);
            File localImport = new File(plugin.getDataFolder(), "imports" + File.separator + fileName);
            File directFile = new File(fileName);

            if (dmGuiDir.exists()) {
                targetFile = dmGuiDir;
            } else if (dmRoot.exists()) {
                targetFile = dmRoot;
            } else if (localImport.exists()) {
                targetFile = localImport;
            } else if (directFile.exists()) {
                targetFile = directFile;
            }
        } else {
            File ccDir = new File(serverPluginsDir, "ChestCommands" + File.separator + "menu" + File.separator + fileName);
            File localImport = new File(plugin.getDataFolder(), "imports" + File.separator + fileName);

            if (ccDir.exists()) {
                targetFile = ccDir;
            } else if (localImport.exists()) {
                targetFile = localImport;
            }
        }

        if (targetFile != null && targetFile.exists()) {
            DeluxeMenusImporter importer = new DeluxeMenusImporter(plugin);
            // The same importer parses files from either source. A null result means the file
            // could not be read as a menu, and nothing is registered.
            MenuData importedMenu = importer.importDeluxeMenu(targetFile, targetMenuId);

            if (importedMenu == null) {
                MessageUtil.sendPrefixed(sender, prefix, "<#F87171>Failed to parse menu file as valid DeluxeMenus configuration.");
                return;
            }

            // As in create, the imported menu is registered in memory and then saved, so the id
            // check above will refuse a second import under the same id.
            plugin.getMenuRepository().registerMenu(importedMenu);
            plugin.getMenuRepository().saveMenu(importedMenu);

            // The item count is the number of slots in the imported menu.
            String successMsg = "<#34D399>Successfully imported menu '<#38BDF8>" + targetMenuId + "<#34D399>' with <#FBBF24>" + importedMenu.getSlots().size() + " items<#34D399>!";
            MessageUtil.sendPrefixed(sender, prefix, successMsg);

            // Console senders get only the success message, while players are taken straight into
            // the editor.
            if (sender instanceof Player player) {
                EditorSession session = plugin.getEditorManager().startSession(player, importedMenu);
                EditorGUI.open(plugin, player, session);
            }
        } else {
            MessageUtil.sendPrefixed(sender, prefix, "<#F87171>Could not find configuration file '<#FBBF24>" + fileName + "<#F87171>'.");
            // The tip repeats the file name after ".yml" has been added, so the user sees exactly
            // which file was searched for.
            MessageUtil.send(sender, "<#94A3B8>Tip: You can place the YAML file in <#38BDF8>plugins/aMenus/imports/" + fileName + " <#94A3B8>to import it directly.");
        }
    }

    private void handleTutorial(CommandSender sender, String prefix) {
        // Blank lines frame the block. This subcommand has no permission check.
        MessageUtil.send(sender, "");
        MessageUtil.send(sender, "<gradient:#00FFAA:#0088FF><bold>aMenus Tutorial & Support</bold></gradient>");
        MessageUtil.send(sender, "  <gray>Need help getting started or setting up menus?");
        MessageUtil.send(sender, "  <gray>Join our Discord community for guides and support:");
        MessageUtil.send(sender, "  <#00D2FF><click:open_url:'https://community.example/invite'><u>https://community.example/invite</u></click>");
        MessageUtil.send(sender, "");
    }

    private void sendNoPermission(CommandSender sender, String prefix) {
        // The same no-permission message is shared by every handler, read from messages with a
        // built-in fallback.
        MessageUtil.sendPrefixed(sender, prefix, plugin.getMessages().getString("commands.no-permission", "<#E63946>You do not have permission."));
    }

    private void sendHelpMenu(CommandSender sender, String label) {
        // Each help line can be overridden in messages. The command label is passed in but the
        // lines use fixed "/amenus" text.
        MessageUtil.send(sender, plugin.getMessages().getString("help.header", "<gradient:#00FFAA:#0088FF><bold>AMENUS COMMANDS</bold></gradient>"));
        MessageUtil.send(sender, plugin.getMessages().getString("help.create", "  <#00FFAA>/amenus create <name> <gray>- Create and open a new menu"));
        MessageUtil.send(sender, plugin.getMessages().getString("help.edit", "  <#00FFAA>/amenus edit <name> <gray>- Open an existing menu in editor"));
        MessageUtil.send(sender, plugin.getMessages().getString("help.import", "  <#00FFAA>/amenus import <type> < file> <gray>- 1-click import from DeluxeMenus"));
        MessageUtil.send(sender, plugin.getMessages().getString("help.delete", "  <#00FFAA>/amenus delete <name> <gray>- Delete a menu"));
        MessageUtil.send(sender, plugin.getMessages().getString("help.list", "  <#00FFAA>/amenus list <gray>- List all saved menus"));
        MessageUtil.send(sender, plugin.getMessages().getString("help.open", "  <#00FFAA>/amenus open <name> [player] <gray>- Open a menu"));
        MessageUtil.send(sender, plugin.getMessages().getString("help.resize", "  <#00FFAA>/amenus resize <name> <size> <gray>- Change slot size"));
        MessageUtil.send(sender, plugin.getMessages().getString("help.reload", "  <#00FFAA>/amenus reload <gray>- Reload from disk"));
        MessageUtil.send(sender, plugin.getMessages().getString("help.tutorial", "  <#00FFAA>/amenus tutorial <gray>- Get help and support links"));
    }

    @Override
    public @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Each branch builds its own list. The list created here is returned only for the first
        // argument.
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            List<String> subs = Arrays.asList("create", "edit", "import", "delete", "list", "open", "resize", "reload", "help", "tutorial");
            for (String sub : subs) {
                // A subcommand is offered only if the sender could pass its node, the umbrella
                // node, or amenus.use in the case of "open". For example "re" offers "resize" and
                // "reload" to an admin.
                if ((sender.hasPermission("amenus.admin." + sub) || sender.hasPermission("amenus.admin") || (sub.equals("open") && sender.hasPermission("amenus.use"))) && sub.startsWith(args[0].toLowerCase(Locale.ROOT))) {
                    completions.add(sub);
                }
            }
            return completions;
        }
        if (args.length == 2) {
            String sub = args[0].toLowerCase(Locale.ROOT);
            if (sub.equals("edit") || sub.equals("delete") || sub.equals("open") || sub.equals("resize")) {
                // The menu ids are filtered by the lowercased prefix and sorted, so completion
                // order does not depend on the repository's iteration order.
                List<String> menuNames = plugin.getMenuRepository().getAllMenus().stream()
                        .map(MenuData::getId)
                        .filter(id -> id.startsWith(args[1].toLowerCase(Locale.ROOT)))
                        .sorted()
                        .collect(Collectors.toList());
                return menuNames;
            } else if (sub.equals("import")) {
                return Arrays.asList("deluxemenus", "chestcommands").stream()
                        .filter(s -> s.startsWith(args[1].toLowerCase(Locale.ROOT)))
                        .collect(Collectors.toList());
            }
        }
        if (args.length == 3) {
            String sub = args[0].toLowerCase(Locale.ROOT);
            if (sub.equals("open")) {
                if (sender.hasPermission("amenus.admin.open") || sender.hasPermission("amenus.admin")) {
                    // Names are matched without regard to case but returned as spelled, and only
                    // senders allowed to target others are offered names.
                    return Bukkit.getOnlinePlayers().stream()
                            .map(Player::getName)
                            .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(args[2].toLowerCase(Locale.ROOT)))
                            .collect(Collectors.toList());
                }
            } else if (sub.equals("resize")) {
                // The size hints are digits, so the raw argument is used as the prefix; an empty
                // argument offers all six sizes.
                return Arrays.asList("9", "18", "27", "36", "45", "54").stream()
                        .filter(s -> s.startsWith(args[2]))
                        .collect(Collectors.toList());
            } else if (sub.equals("delete")) {
                // An empty or partial word such as "con" still offers "confirm".
                if ("confirm".startsWith(args[2].toLowerCase(Locale.ROOT))) {
                    return Collections.singletonList("confirm");
                }
            } else if (sub.equals("import")) {
                // Files are gathered from the other plugin's gui_menus folder and the local
                // imports folder only. A name present in both folders appears twice.
                List<String> files = new ArrayList<>();
                File serverPluginsDir = plugin.getDataFolder().getParentFile();
                File dmGuiDir = new File(serverPluginsDir, "DeluxeMenus" + File.separator + "gui_menus");
                if (dmGuiDir.isDirectory()) {
                    File[] list = dmGuiDir.listFiles((dir, name) -> name.endsWith(".yml"));
                    if (list != null) {
                        for (File f : list) files.add(f.getName());
                    }
                }
                File importsDir = new File(plugin.getDataFolder(), "imports");
                if (importsDir.isDirectory()) {
                    File[] list = importsDir.listFiles((dir, name) -> name.endsWith(".yml"));
                    if (list != null) {
                        for (File f : list) files.add(f.getName());
                    }
                }
                return files.stream()
                        .filter(f -> f.toLowerCase(Locale.ROOT).startsWith(args[2].toLowerCase(Locale.ROOT)))
                        .collect(Collectors.toList());
            }
        }
        // Any argument position without suggestions gets an empty list rather than null.
        return Collections.emptyList();
    }
}
