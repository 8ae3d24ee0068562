/*
 * Builds a 36-slot chest inventory that shows one list of menu actions and offers buttons for
 * adding actions of each kind. open picks the list through getActionsList, either from the item
 * data for a per-item click type or from the session's working copy for a menu-level trigger. It
 * draws up to 27 entries into the top three rows with createActionItem, fills the bottom row with
 * eight add buttons and a back button at the SLOT_ positions, and then opens the inventory. An
 * ActionEditorHolder built from the session, slot, item data and click type is attached as the
 * inventory holder, so that context travels with the inventory. Every button is built with
 * tagDisplayItem.
 */
package dev.synevia.amenus.gui;

import dev.synevia.amenus.aMenusPlugin;
import dev.synevia.amenus.actions.MenuAction;
import dev.synevia.amenus.data.MenuItemData;
import dev.synevia.amenus.editor.EditorSession;
import dev.synevia.amenus.gui.holder.ActionEditorHolder;
import dev.synevia.amenus.util.ItemBuilder;
import dev.synevia.amenus.util.MessageUtil;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All members are static, so the GUI is built through open without any instance.
 */
public class ActionEditorGUI {

    // Click / trigger types
    public static final int TYPE_LEFT_CLICK = 0;
    public static final int TYPE_RIGHT_CLICK = 1;
    public static final int TYPE_SHIFT_CLICK = 2;
    public static final int TYPE_MIDDLE_CLICK = 3;
    /**
     * Values 4 and up are menu-level triggers, and open() tests clickType >= TYPE_MENU_OPEN. Any
     * new per-item click type must therefore be numbered below it.
     */
    public static final int TYPE_MENU_OPEN = 4;
    public static final int TYPE_MENU_CLOSE = 5;

    // Slot Positions
    public static final int SLOT_ADD_CMD = 27;
    /**
     * Slots 27 to 35 form the fourth and last row of the 36-slot inventory, below the 27 action
     * slots 0 to 26.
     */
    public static final int SLOT_ADD_CONSOLE_CMD = 28;
    public static final int SLOT_ADD_OPEN_MENU = 29;
    public static final int SLOT_ADD_CLOSE_MENU = 30;
    public static final int SLOT_ADD_MESSAGE = 31;
    public static final int SLOT_ADD_SOUND = 32;
    public static final int SLOT_ADD_PURCHASE = 33;
    public static final int SLOT_ADD_SERVER = 34;
    public static final int SLOT_BACK = 35;

    // Palette colors
    private static final String GRAY = "<#A0AAB2>";
    /**
     * Hex colour tags of the form <#RRGGBB>, combined into names and lore strings that MessageUtil
     * and ItemBuilder parse.
     */
    private static final String WHITE = "<#FFFFFF>";
    private static final String AQUA = "<#00D2FF>";
    private static final String GOLD = "<#FFAA00>";
    private static final String OK = "<#00FF66>";
    private static final String RED = "<#FF3333>";
    private static final String PURPLE = "<#AA00FF>";

    public static void open(@NotNull aMenusPlugin plugin, @NotNull Player player, @NotNull EditorSession session,
            int slot, @Nullable MenuItemData itemData, int clickType) {

        // Any value not listed falls to the LEFT-CLICK label, including TYPE_LEFT_CLICK itself.
        String clickLabel = switch (clickType) {
            case TYPE_RIGHT_CLICK -> "<#00D2FF>RIGHT-CLICK";
            case TYPE_SHIFT_CLICK -> "<#AA00FF>SHIFT-CLICK";
            case TYPE_MIDDLE_CLICK -> "<#AA00FF>MIDDLE-CLICK";
            case TYPE_MENU_OPEN -> "<#00FF66>MENU ON-OPEN";
            case TYPE_MENU_CLOSE -> "<#FF3333>MENU ON-CLOSE";
            default -> "<#00FF66>LEFT-CLICK";
        };

        // For slot 12 with TYPE_RIGHT_CLICK the title reads "ACTIONS: RIGHT-CLICK (#12)".
        // Menu-level triggers show "TRIGGERS: MENU ON-OPEN" with no slot number, because they
        // belong to the whole menu.
        String rawTitle = clickType >= TYPE_MENU_OPEN ? "<#1E293B><bold>TRIGGERS: </bold>" + clickLabel
                : "<#1E293B><bold>ACTIONS: </bold>" + clickLabel + " <#A0AAB2>(#<#FFAA00>" + slot + "<#A0AAB2>)";
        // The holder is created first because createInventory takes it. setInventory then links
        // the holder back to the new inventory, since each refers to the other.
        ActionEditorHolder holder = new ActionEditorHolder(session, slot, itemData, clickType);
        Inventory inventory = Bukkit.createInventory(holder, 36, MessageUtil.parse(rawTitle));
        holder.setInventory(inventory);

        // 1. Fill grid with established actions
        List<MenuAction> actions = getActionsList(session, itemData, clickType);
        // Only the first 27 actions fit. With 30 actions, entries 27 to 29 are not drawn. Unused
        // slots are set to null explicitly.
        for (int i = 0; i < 27; i++) {
            if (i < actions.size()) {
                // The list index is passed so the item name can show the entry's 1-based position.
                inventory.setItem(i, createActionItem(plugin, actions.get(i), i));
            } else {
                inventory.setItem(i, null);
            }
        }

        // 2. Bottom row (slots 27-35): add-action buttons and back button
        inventory.setItem(SLOT_ADD_CMD, ItemBuilder.of(Material.COMMAND_BLOCK)
                .name(AQUA + "<bold>+ ADD RUN_COMMAND</bold>")
                .lore(GRAY + "Description",
                        "",
                        WHITE + "Execute a command as the player.",
                        WHITE + "Example: " + GOLD + "/warp shop",
                        "",
                        AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Add player command action")
                .tagDisplayItem(plugin)
                .build());

        inventory.setItem(SLOT_ADD_CONSOLE_CMD, ItemBuilder.of(Material.REPEATING_COMMAND_BLOCK)
                .name(GOLD + "<bold>+ ADD RUN_COMMAND_CONSOLE</bold>")
                .lore(GRAY + "Description",
                        "",
                        WHITE + "Execute a command from the server console.",
                        WHITE + "Supports " + GOLD + "{player}" + WHITE + " placeholder.",
                        "",
                        AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Add console command action")
                .tagDisplayItem(plugin)
                .build());

        inventory.setItem(SLOT_ADD_OPEN_MENU, ItemBuilder.of(Material.CHEST)
                .name(PURPLE + "<bold>+ ADD OPEN_MENU</bold>")
                .lore(GRAY + "Description",
                        "",
                        WHITE + "Open another custom aMenus menu.",
                        WHITE + "Enables linked sub-menus and transitions.",
                        "",
                        AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Add open menu action")
                .tagDisplayItem(plugin)
                .build());

        inventory.setItem(SLOT_ADD_CLOSE_MENU, ItemBuilder.of(Material.IRON_DOOR)
                .name(RED + "<bold>+ ADD CLOSE_MENU</bold>")
                .lore(GRAY + "Description",
                        "",
                        WHITE + "Close the player's currently open inventory.",
                        "",
                        AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Add close menu action")
                .tagDisplayItem(plugin)
                .build());

        inventory.setItem(SLOT_ADD_MESSAGE, ItemBuilder.of(Material.PAPER)
                .name(OK + "<bold>+ ADD MESSAGE</bold>")
                .lore(GRAY + "Description",
                        "",
                        WHITE + "Send a chat message to the player.",
                        WHITE + "Supports Hex, MiniMessage, and PlaceholderAPI.",
                        "",
                        AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Add message action")
                .tagDisplayItem(plugin)
                .build());

        inventory.setItem(SLOT_ADD_SOUND, ItemBuilder.of(Material.JUKEBOX)
                .name(PURPLE + "<bold>+ SOUND AUDITION BROWSER</bold>")
                .lore(GRAY + "Description",
                        "",
                        WHITE + "Browse categorized vanilla sound effects,",
                        WHITE + "audition in headphones, and assign in 1 click.",
                        "",
                        AQUA + "⚡ " + WHITE + "Left-Click: " + AQUA + "Open Sound Browser",
                        PURPLE + "⚡ " + WHITE + "Right-Click: " + PURPLE + "Type sound manually")
                .tagDisplayItem(plugin)
                .build());

        // The only purchase button here adds a Vault purchase. COINS_ENGINE_PURCHASE and
        // PLAYER_POINTS_PURCHASE entries are still drawn by createActionItem when already in the
        // list.
        inventory.setItem(SLOT_ADD_PURCHASE, ItemBuilder.of(Material.EMERALD)
                .name(OK + "<bold>+ SMART VAULT PURCHASE</bold>")
                .lore(GRAY + "Description",
                        "",
                        WHITE + "Charge player money directly and execute",
                        WHITE + "rewards without complex command setups.",
                        "",
                        AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Configure price & reward")
                .tagDisplayItem(plugin)
                .build());

        inventory.setItem(SLOT_ADD_SERVER, ItemBuilder.of(Material.ENDER_PEARL)
                .name(AQUA + "<bold>+ SERVER CONNECT</bold>")
                .lore(GRAY + "Description",
                        "",
                        WHITE + "Send clicking player to a Bungee/Velocity server.",
                        "",
                        AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Set target server name")
                .tagDisplayItem(plugin)
                .build());

        // Uses the same test as the title, clickType at or above TYPE_MENU_OPEN, to label where
        // the back button leads.
        String backName = clickType >= TYPE_MENU_OPEN ? WHITE + "<bold>← RETURN TO EDITOR</bold>"
                : WHITE + "<bold>← RETURN TO SLOT OPTIONS</bold>";
        inventory.setItem(SLOT_BACK, ItemBuilder.of(Material.ARROW)
                .name(backName)
                .lore(GRAY + "Description",
                        "",
                        WHITE + "Return to the previous menu screen.",
                        "",
                        AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Return")
                .tagDisplayItem(plugin)
                .build());

        // The inventory is opened only after every slot is filled, so the player never sees a
        // partly built grid.
        player.openInventory(inventory);
    }

    /**
     * Retrieves corresponding EditorSession action list based on click type.
     */
    public static List<MenuAction> getActionsList(@NotNull EditorSession session, @Nullable MenuItemData itemData,
            int clickType) {
        // Menu-level types are checked first by equality and read the working copy's open or close
        // lists. Item data is consulted only for other click types.
        if (clickType == TYPE_MENU_OPEN) {
            return session.getWorkingCopy().getOpenActions();
        } else if (clickType == TYPE_MENU_CLOSE) {
            return session.getWorkingCopy().getCloseActions();
        } else {
            if (itemData != null) {
                // Any click type other than right, shift or middle, including TYPE_LEFT_CLICK and
                // unlisted values, resolves to the left-click list.
                return switch (clickType) {
                    case TYPE_RIGHT_CLICK -> itemData.getRightClickActions();
                    case TYPE_SHIFT_CLICK -> itemData.getShiftClickActions();
                    case TYPE_MIDDLE_CLICK -> itemData.getMiddleClickActions();
                    default -> itemData.getLeftClickActions();
                };
            }
            // When itemData is null for a per-item click type, the menu's on-open list is returned
            // instead. For example, TYPE_RIGHT_CLICK with no item shows the on-open triggers.
            return session.getWorkingCopy().getOpenActions();
        }
    }

    /**
     * Gives each action type a material and colour. For the types that have an add button, these
     * match that button's icon. Types not listed get a white-named book.
     */
    private static ItemStack createActionItem(@NotNull aMenusPlugin plugin, @NotNull MenuAction action, int index) {
        Material mat;
        String color;

        switch (action.getType()) {
            case RUN_COMMAND -> {
                mat = Material.COMMAND_BLOCK;
                color = AQUA;
            }
            case RUN_COMMAND_CONSOLE -> {
                mat = Material.REPEATING_COMMAND_BLOCK;
                color = GOLD;
            }
            case OPEN_MENU -> {
                mat = Material.CHEST;
                color = PURPLE;
            }
            case CLOSE_MENU -> {
                mat = Material.IRON_DOOR;
                color = RED;
            }
            case MESSAGE -> {
                mat = Material.PAPER;
                color = OK;
            }
            case SOUND -> {
                mat = Material.JUKEBOX;
                color = PURPLE;
            }
            case VAULT_PURCHASE -> {
                mat = Material.EMERALD;
                color = OK;
            }
            case COINS_ENGINE_PURCHASE -> {
                mat = Material.GOLD_INGOT;
                color = GOLD;
            }
            case PLAYER_POINTS_PURCHASE -> {
                mat = Material.NETHER_STAR;
                color = AQUA;
            }
            case SERVER_CONNECT -> {
                mat = Material.ENDER_PEARL;
                color = AQUA;
            }
            default -> {
                mat = Material.BOOK;
                color = WHITE;
            }
        }

        // Index 0 with RUN_COMMAND gives the name "1. RUN_COMMAND". An empty payload is shown as a
        // gray "None". The lore describes removal on click, but the item itself only displays the
        // entry.
        return ItemBuilder.of(mat)
                .name(color + "<bold>" + (index + 1) + ". " + action.getType().name() + "</bold>")
                .lore(GRAY + "Payload:",
                        WHITE + (action.getPayload().isEmpty() ? "<gray>None" : action.getPayload()),
                        "",
                        RED + "⚡ " + WHITE + "Click: " + RED + "Remove this action")
                .tagDisplayItem(plugin)
                .build();
    }
}
