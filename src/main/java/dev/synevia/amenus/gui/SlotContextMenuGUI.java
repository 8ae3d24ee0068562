/*
 * Builds a 45-slot chest inventory that shows every setting of one editor slot. The whole grid is
 * first filled with gray panes. A live preview then goes in slot 4, and each option button is
 * written over its pane, with lore that reads the current value straight from the MenuItemData. A
 * ContextMenuHolder carries the session, slot number and item data. It is created before the
 * inventory and handed that inventory afterwards, so anything that gets this inventory's holder
 * knows which item is being edited. Nothing is changed by building the screen; it only reads from
 * itemData and the two requirement objects.
 */
package dev.synevia.amenus.gui;

import dev.synevia.amenus.aMenusPlugin;
import dev.synevia.amenus.data.ItemRequirement;
import dev.synevia.amenus.data.ItemViewRequirement;
import dev.synevia.amenus.data.MenuItemData;
import dev.synevia.amenus.editor.EditorSession;
import dev.synevia.amenus.gui.holder.ContextMenuHolder;
import dev.synevia.amenus.util.ItemBuilder;
import dev.synevia.amenus.util.MessageUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Slot Context Menu — per-slot options for an item in the menu editor.
 *
 * Inventory layout (45 slots, filled with gray panes):
 *
 * Slot 4: item preview
 * Appearance: 10=MATERIAL | 11=SKULL TEXTURE | 19=NAME | 20=LORE
 * 28=ANIMATION | 29=GLOWING | 31=AMOUNT & MODEL DATA
 * Functions: 15=CLICK ACTIONS | 24=REQUIREMENTS | 25=VIEW REQUIREMENTS
 * Tools: 39=DUPLICATE | 40=BACK TO EDITOR | 41=CLEAR SLOT
 */
public class SlotContextMenuGUI {

    // ── Slot Constants ────────────────────────────────────────────────────
    // Appearance
    public static final int SLOT_MATERIAL = 10;
    /**
     * Slot numbers follow a 9-column chest grid, where slot = row × 9 + column. So 10 and 11 are
     * row 1, columns 1–2, and 28 is 3 × 9 + 1, row 3, column 1. Moving a button means changing
     * only its constant, but two constants must not share a number, or the later setItem call
     * hides the earlier button.
     */
    public static final int SLOT_SKULL_TEXTURE = 11;
    public static final int SLOT_NAME = 19;
    public static final int SLOT_LORE = 20;
    public static final int SLOT_ANIMATION = 28;
    public static final int SLOT_GLOWING = 29;

    // Functions
    public static final int SLOT_ACTIONS = 15; // combined click actions
    /**
     * 24 and 25 are row 2, columns 6–7, and 15 sits above them in row 1. Although
     * SLOT_AMOUNT_MODEL is listed here, its button is drawn with the appearance group at row 3,
     * column 4.
     */
    public static final int SLOT_REQUIREMENTS = 24;
    public static final int SLOT_VIEW_REQ = 25;
    public static final int SLOT_AMOUNT_MODEL = 31;

    // Tools
    public static final int SLOT_DUPLICATE = 39;
    /**
     * The tools fill row 4, columns 3–5 (39 = 4 × 9 + 3). This puts the back button at 40 straight
     * below the preview at slot 4.
     */
    public static final int SLOT_BACK = 40;
    public static final int SLOT_CLEAR = 41;

    // ── Color Helpers ─────────────────────────────────────────────────────
    private static final String COLOR_GRAY = "<#A0AAB2>";
    /**
     * Each value is a hex color tag that colors the text after it until the next tag. The strings
     * below are parsed together only when MessageUtil.parse or ItemBuilder turns them into display
     * text, so tags are never closed one by one.
     */
    private static final String COLOR_WHITE = "<#FFFFFF>";
    private static final String COLOR_AQUA = "<#00D2FF>";
    private static final String COLOR_GOLD = "<#FFAA00>";
    private static final String OK = "<#00FF66>";
    private static final String RED = "<#FF3333>";
    private static final String COLOR_PURPLE = "<#AA00FF>";

    // ── Open ──────────────────────────────────────────────────────────────

    /**
     * Opens the Slot Context Menu for the given slot.
     */
    public static void open(@NotNull aMenusPlugin plugin,
            @NotNull Player player,
            @NotNull EditorSession session,
            int slot,
            @NotNull MenuItemData itemData) {
        // The title names the edited slot. For slot 13 it reads "SLOT OPTIONS: #13" with the
        // number in aqua.
        String rawTitle = "<#1E293B><bold>SLOT OPTIONS: </bold>" + COLOR_AQUA + "#" + slot;
        // The holder has to exist before createInventory can attach it, and the inventory exists
        // only afterwards. This is why the two are linked in two steps, setInventory coming after
        // creation.
        ContextMenuHolder holder = new ContextMenuHolder(session, slot, itemData);
        Inventory inv = Bukkit.createInventory(holder, 45, MessageUtil.parse(rawTitle));
        holder.setInventory(inv);

        // Fill background
        ItemStack filler = ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE)
                .name("<#1E293B>---")
                .tagDisplayItem(plugin)
                .build();
        // Every cell gets the filler first, so any slot that no button claims stays a pane rather
        // than an empty hole. The setItem calls that follow simply overwrite their cells.
        for (int i = 0; i < 45; i++)
            inv.setItem(i, filler);

        // ── Item Preview at center of the top row (slot 4) ────────────────
        inv.setItem(4, itemData.renderItem(plugin, player));

        // ── Appearance ───────────────────────────────────────────────────
        // Slot 10 — Material
        String customTag = itemData.getCustomItemId() != null
                ? OK + " [" + itemData.getCustomItemId() + "]"
                : "";
        // The button's icon is the slot's current material itself. A custom item id, when one is
        // set, is appended in brackets after the material name. Without one the tag is an empty
        // string and nothing extra shows.
        inv.setItem(SLOT_MATERIAL, ItemBuilder.of(itemData.getMaterial())
                .name(COLOR_AQUA + "<bold>CHANGE MATERIAL / ICON</bold>")
                .lore(
                        COLOR_GRAY + "Description", "",
                        COLOR_WHITE + "Pick a new item type or block for this slot.", "",
                        COLOR_GRAY + "Current: " + COLOR_GOLD + itemData.getMaterial().name() + customTag,
                        COLOR_AQUA + "⚡ " + COLOR_WHITE + "Click: " + COLOR_AQUA + "Open Material Selector")
                .tagDisplayItem(plugin).build());

        // Slot 11 — Base64 Skull Texture
        String texStatus = itemData.getSkullTexture() != null && !itemData.getSkullTexture().isEmpty() 
                ? OK + "Configured" : RED + "None";
        // A texture that is null and one that is an empty string are both shown as "None". Only a
        // non-empty value counts as configured.
        inv.setItem(SLOT_SKULL_TEXTURE, ItemBuilder.of(Material.PLAYER_HEAD)
                .name(COLOR_GOLD + "<bold>SET BASE64 SKULL TEXTURE</bold>")
                .lore(
                        COLOR_GRAY + "Description", "",
                        COLOR_WHITE + "Apply a custom head texture via Base64 string.",
                        COLOR_WHITE + "Replaces Material with PLAYER_HEAD automatically.", "",
                        COLOR_GRAY + "Texture: " + texStatus,
                        COLOR_AQUA + "⚡ " + COLOR_WHITE + "Left-Click: " + COLOR_AQUA + "Paste Base64 texture",
                        RED + "⚡ " + COLOR_WHITE + "Right-Click: " + RED + "Clear texture")
                .tagDisplayItem(plugin).build());

        // Slot 19 — Name
        String currentName = itemData.getName() != null
                ? itemData.getName()
                : COLOR_GRAY + "Default Material Name";
        // A null name shows a gray placeholder. A set name is inserted raw after the gold tag, so
        // any color tags inside the name itself override the gold.
        inv.setItem(SLOT_NAME, ItemBuilder.of(Material.NAME_TAG)
                .name(OK + "<bold>EDIT DISPLAY NAME</bold>")
                .lore(
                        COLOR_GRAY + "Description", "",
                        COLOR_WHITE + "Change the item's visible title.",
                        COLOR_WHITE + "Supports Hex, MiniMessage, and color codes.", "",
                        COLOR_GRAY + "Current: " + COLOR_GOLD + currentName,
                        COLOR_AQUA + "⚡ " + COLOR_WHITE + "Click: " + COLOR_AQUA + "Type new name in chat")
                .tagDisplayItem(plugin).build());

        // Slot 20 — Lore
        inv.setItem(SLOT_LORE, ItemBuilder.of(Material.WRITABLE_BOOK)
                .name(COLOR_GOLD + "<bold>EDIT LORE LINES</bold>")
                .lore(
                        COLOR_GRAY + "Description", "",
                        COLOR_WHITE + "Add or clear description lines for this item.", "",
                        COLOR_GRAY + "Lines Assigned: " + COLOR_GOLD + itemData.getLore().size(),
                        COLOR_AQUA + "⚡ " + COLOR_WHITE + "Left-Click: " + COLOR_AQUA + "Add lore line via chat",
                        RED + "⚡ " + COLOR_WHITE + "Right-Click: " + RED + "Clear all lore lines")
                .tagDisplayItem(plugin).build());

        // Slot 28 — Frame Animation Settings
        int frameCount = itemData.getAnimationFrames().size();
        // With no frames the slot is reported as static. With 3 frames and a 10-tick interval the
        // lore reads "3 frames (10 ticks)". The interval is shown only when there is at least one
        // frame.
        String animStatus = frameCount > 0
                ? OK + frameCount + " frames (" + itemData.getAnimationIntervalTicks() + " ticks)"
                : COLOR_GRAY + "Static";
        inv.setItem(SLOT_ANIMATION, ItemBuilder.of(Material.CLOCK)
                .name(COLOR_GOLD + "<bold>FRAME ANIMATION SETTINGS</bold>")
                .lore(
                        COLOR_GRAY + "Description", "",
                        COLOR_WHITE + "Animate this slot by cycling multiple item frames.", "",
                        COLOR_GRAY + "Status: " + animStatus, "",
                        COLOR_AQUA + "⚡ " + COLOR_WHITE + "Left-Click: " + COLOR_AQUA + "Add Hand Item as Next Frame",
                        COLOR_GOLD + "⚡ " + COLOR_WHITE + "Shift-Click: " + COLOR_GOLD + "Change Interval (Ticks)",
                        RED + "⚡ " + COLOR_WHITE + "Right-Click: " + RED + "Clear Animation Frames")
                .tagDisplayItem(plugin).build());

        // Slot 29 — Glowing / Enchant effect
        String glowStatus = itemData.isGlowing() ? OK + "Enabled" : RED + "Disabled";
        // The status line only reflects the current flag, chosen from the two fixed labels.
        inv.setItem(SLOT_GLOWING, ItemBuilder.of(Material.GLOWSTONE_DUST)
                .name(COLOR_PURPLE + "<bold>TOGGLE GLOWING EFFECT</bold>")
                .lore(
                        COLOR_GRAY + "Description", "",
                        COLOR_WHITE + "Enable or disable enchantment glint on this item.", "",
                        COLOR_GRAY + "Glint Active: " + glowStatus,
                        COLOR_AQUA + "⚡ " + COLOR_WHITE + "Click: " + COLOR_AQUA + "Toggle glint state")
                .tagDisplayItem(plugin).build());

        // Slot 31 — Amount & Custom Model Data
        inv.setItem(SLOT_AMOUNT_MODEL, ItemBuilder.of(Material.REPEATING_COMMAND_BLOCK)
                .name(COLOR_AQUA + "<bold>AMOUNT & MODEL DATA</bold>")
                .lore(
                        COLOR_GRAY + "Description", "",
                        COLOR_WHITE + "Configure stack amount and CustomModelData integer.", "",
                        COLOR_GRAY + "Stack Amount: " + COLOR_GOLD + itemData.getAmount(),
                        COLOR_GRAY + "Custom Model Data: " + COLOR_GOLD + itemData.getCustomModelData(),
                        COLOR_AQUA + "⚡ " + COLOR_WHITE + "Left-Click: " + COLOR_AQUA + "Change Stack Amount",
                        COLOR_PURPLE + "⚡ " + COLOR_WHITE + "Right-Click: " + COLOR_PURPLE + "Set CustomModelData")
                .tagDisplayItem(plugin).build());

        // ── Functions ────────────────────────────────────────────────────

        // Slot 15 — Edit Click Actions
        int totalActions = itemData.getLeftClickActions().size() + itemData.getRightClickActions().size()
                + itemData.getShiftClickActions().size() + itemData.getMiddleClickActions().size();
        // The count adds up all four click lists. For example, 2 left-click actions plus 1
        // shift-click action shows "Total Actions: 3", with no breakdown per click type.
        inv.setItem(SLOT_ACTIONS, ItemBuilder.of(Material.REPEATER)
                .name(COLOR_GOLD + "<bold>EDIT CLICK ACTIONS</bold>")
                .lore(
                        COLOR_GRAY + "Description", "",
                        COLOR_WHITE + "Commands, sounds, messages, and menus",
                        COLOR_WHITE + "triggered when a player clicks this item.", "",
                        COLOR_GRAY + "Total Actions: " + OK + totalActions, "",
                        COLOR_AQUA + "⚡ " + COLOR_WHITE + "Click: " + COLOR_AQUA + "Open Action Manager")
                .tagDisplayItem(plugin).build());

        // Slot 24 — Interaction Requirements & Costs
        ItemRequirement req = itemData.getClickRequirement();
        // Each cost shows as "None" unless it is above zero, so a zero or negative value looks the
        // same as unset. The CoinsEngine line needs both a non-null currency and a positive cost.
        // A cost of 50 with currency "gems" reads "50 gems".
        String priceLine = req.getPrice() > 0 ? OK + "$" + req.getPrice() : COLOR_GRAY + "None";
        String ceLine = req.getCoinsEngineCurrency() != null && req.getCoinsEngineCost() > 0
                ? OK + req.getCoinsEngineCost() + " " + req.getCoinsEngineCurrency()
                : COLOR_GRAY + "None";
        String ppLine = req.getPlayerPointsCost() > 0 ? OK + req.getPlayerPointsCost() + " Points" : COLOR_GRAY + "None";
        String permLine = req.getPermission() != null ? COLOR_PURPLE + req.getPermission() : COLOR_GRAY + "None";
        String levelLine = req.getLevel() > 0 ? OK + "Level " + req.getLevel() : COLOR_GRAY + "None";

        // The lore lists one line per requirement kind, each built above, so the admin sees the
        // whole gate without opening the requirement editor.
        inv.setItem(SLOT_REQUIREMENTS, ItemBuilder.of(Material.IRON_DOOR)
                .name(RED + "<bold>CLICK REQUIREMENTS & MULTI-CURRENCY</bold>")
                .lore(
                        COLOR_GRAY + "Description", "",
                        COLOR_WHITE + "Gate clicks behind Vault, CoinsEngine, PlayerPoints,",
                        COLOR_WHITE + "permissions, levels, or physical items.", "",
                        COLOR_GRAY + "Vault Money: " + priceLine,
                        COLOR_GRAY + "CoinsEngine: " + ceLine,
                        COLOR_GRAY + "PlayerPoints: " + ppLine,
                        COLOR_GRAY + "Permission: " + permLine,
                        COLOR_GRAY + "XP Level: " + levelLine,
                        "",
                        COLOR_AQUA + "⚡ " + COLOR_WHITE + "Left-Click: " + COLOR_AQUA + "Open Visual Requirement Editor",
                        RED + "⚡ " + COLOR_WHITE + "Right-Click: " + RED + "Clear All Requirements")
                .tagDisplayItem(plugin).build());

        // Slot 25 — Visibility / Fallback Settings
        ItemViewRequirement vreq = itemData.getViewRequirement();
        // Permission and PAPI condition count as set whenever they are non-null. Balance and level
        // count as set only above zero.
        String vPerm = vreq.getPermission() != null ? COLOR_PURPLE + vreq.getPermission() : COLOR_GRAY + "None";
        String vPrice = vreq.getMinPrice() > 0 ? OK + "$" + vreq.getMinPrice() : COLOR_GRAY + "None";
        String vLevel = vreq.getMinLevel() > 0 ? OK + "Level " + vreq.getMinLevel() : COLOR_GRAY + "None";
        String vPapi = vreq.getPapiCondition() != null ? COLOR_GOLD + vreq.getPapiCondition() : COLOR_GRAY + "None";
        // A null fallback item is labelled "None (Hidden)". Otherwise only the fallback's material
        // name is shown.
        String fallbackDisplay = itemData.getFallbackItem() != null
                ? OK + itemData.getFallbackItem().getMaterial().name()
                : COLOR_GRAY + "None (Hidden)";

        inv.setItem(SLOT_VIEW_REQ, ItemBuilder.of(Material.SPYGLASS)
                .name(COLOR_AQUA + "<bold>VIEW REQUIREMENTS & FALLBACK</bold>")
                .lore(
                        COLOR_GRAY + "Description", "",
                        COLOR_WHITE + "Conditionally show this item or display a fallback item.", "",
                        COLOR_GRAY + "Permission: " + vPerm,
                        COLOR_GRAY + "Min Balance: " + vPrice,
                        COLOR_GRAY + "Min XP Level: " + vLevel,
                        COLOR_GRAY + "PAPI Condition: " + vPapi,
                        COLOR_GRAY + "Fallback Item: " + fallbackDisplay,
                        "",
                        COLOR_AQUA + "⚡ " + COLOR_WHITE + "Left-Click: " + COLOR_AQUA + "Setup View Requirements",
                        COLOR_GOLD + "⚡ " + COLOR_WHITE + "Shift-Click: " + COLOR_GOLD + "Set Fallback from Clipboard",
                        RED + "⚡ " + COLOR_WHITE + "Right-Click: " + RED + "Clear Requirements & Fallback")
                .tagDisplayItem(plugin).build());
        // ── Slot Tools ───────────────────────────────────────────────────
        inv.setItem(SLOT_DUPLICATE, ItemBuilder.of(Material.REPEATER)
                .name(COLOR_GOLD + "<bold>DUPLICATE ITEM</bold>")
                .lore(
                        COLOR_GRAY + "Description", "",
                        COLOR_WHITE + "Copy this item and all its actions",
                        COLOR_WHITE + "to the next available empty slot in the menu.", "",
                        COLOR_AQUA + "⚡ " + COLOR_WHITE + "Click: " + COLOR_AQUA + "Duplicate to next empty slot")
                .tagDisplayItem(plugin).build());

        // The warning repeats the slot number, so for slot 13 it reads "Remove this item from slot
        // #13 entirely."
        inv.setItem(SLOT_CLEAR, ItemBuilder.of(Material.BARRIER)
                .name(RED + "<bold>CLEAR SLOT</bold>")
                .lore(
                        COLOR_GRAY + "Description", "",
                        COLOR_WHITE + "Remove this item from slot " + COLOR_GOLD + "#" + slot + COLOR_WHITE
                                + " entirely.",
                        "",
                        RED + "⚡ " + COLOR_WHITE + "Click: " + RED + "Clear slot — cannot be undone")
                .tagDisplayItem(plugin).build());

        // The back button sits in the bottom row's center, directly under the preview.
        inv.setItem(SLOT_BACK, ItemBuilder.of(Material.ARROW)
                .name(COLOR_WHITE + "<bold>← RETURN TO MENU EDITOR</bold>")
                .lore(
                        COLOR_GRAY + "Description", "",
                        COLOR_WHITE + "Return to the main visual menu editor.", "",
                        COLOR_AQUA + "⚡ " + COLOR_WHITE + "Click: " + COLOR_AQUA + "Return")
                .tagDisplayItem(plugin).build());

        // The inventory is opened only after every cell is set, so the player never sees a
        // half-filled grid.
        player.openInventory(inv);
    }
}
