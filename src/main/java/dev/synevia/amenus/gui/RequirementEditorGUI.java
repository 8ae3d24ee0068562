/*
 * Builds the four-row requirement editor for one slot of a menu item being edited, with one button
 * per click requirement. The buttons show cost, currency, permission, item, level, placeholder
 * condition, auto-deduct, deny message and deny sound, plus clear-all and back. Each button's lore
 * shows the current value read from the item's ItemRequirement. The holder keeps the session, slot
 * number and item data alongside the inventory. Nothing here changes the requirement; the method
 * only renders the current state and opens the view for the player.
 */
package dev.synevia.amenus.gui;

import dev.synevia.amenus.aMenusPlugin;
import dev.synevia.amenus.data.ItemRequirement;
import dev.synevia.amenus.data.MenuItemData;
import dev.synevia.amenus.editor.EditorSession;
import dev.synevia.amenus.gui.holder.RequirementEditorHolder;
import dev.synevia.amenus.util.ItemBuilder;
import dev.synevia.amenus.util.MessageUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class RequirementEditorGUI {

    /**
     * Public slot positions of the requirement buttons in the 36-slot inventory, so other code can
     * tell which button a clicked slot refers to; all values must stay below 36 and clear of slot
     * 4, which holds the item preview.
     */
    public static final int SLOT_VAULT = 10;
    public static final int SLOT_COINS_ENGINE = 11;
    public static final int SLOT_PLAYER_POINTS = 12;
    public static final int SLOT_PERMISSION = 13;
    public static final int SLOT_ITEM = 14;
    public static final int SLOT_LEVEL = 15;
    public static final int SLOT_PAPI = 16;

    public static final int SLOT_AUTO_DEDUCT = 19;
    public static final int SLOT_DENY_MSG = 21;
    public static final int SLOT_DENY_SOUND = 23;
    public static final int SLOT_CLEAR_ALL = 30;
    public static final int SLOT_BACK = 31;

    /**
     * Hex colour tags prefixed to names and lore lines, so the strings built below go through the
     * same tag parsing as the title.
     */
    private static final String GRAY = "<#A0AAB2>";
    private static final String WHITE = "<#FFFFFF>";
    private static final String AQUA = "<#00D2FF>";
    private static final String GOLD = "<#FFAA00>";
    private static final String OK = "<#00FF66>";
    private static final String RED = "<#FF3333>";
    private static final String PURPLE = "<#AA00FF>";

    /**
     * Renders every button from the current state of the item's click requirement; reopening this
     * method is how updated values would appear, since the lore is a snapshot taken at build time.
     */
    public static void open(@NotNull aMenusPlugin plugin, @NotNull Player player, @NotNull EditorSession session, int slot, @NotNull MenuItemData itemData) {
        // The title shows the edited slot number, for example slot 7 gives "REQUIREMENTS: #7".
        String rawTitle = "<#1E293B><bold>REQUIREMENTS: </bold><#00D2FF>#" + slot;
        RequirementEditorHolder holder = new RequirementEditorHolder(session, slot, itemData);
        Inventory inventory = Bukkit.createInventory(holder, 36, MessageUtil.parse(rawTitle));
        // The holder is created before the inventory because createInventory takes it, then handed
        // the inventory afterwards so holder and inventory reference each other.
        holder.setInventory(inventory);

        ItemStack filler = ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<#1E293B>---").tagDisplayItem(plugin).build();
        // Fills all 36 slots first so any slot without a button, such as 0 to 3 or 32 to 35, shows
        // a pane; the buttons set afterwards overwrite their own slots.
        for (int i = 0; i < 36; i++) {
            inventory.setItem(i, filler);
        }

        // Slot 4 overwrites the filler with the item as rendered for this player, so the editor
        // shows what is being configured.
        inventory.setItem(4, itemData.renderItem(plugin, player));

        ItemRequirement req = itemData.getClickRequirement();

        // 10 - Vault Cost
        String vaultVal = req.getPrice() > 0 ? OK + "$" + String.format("%.2f", req.getPrice()) : GRAY + "None (Free)";
        inventory.setItem(SLOT_VAULT, ItemBuilder.of(Material.GOLD_INGOT)
                .name(GOLD + "<bold>VAULT CURRENCY COST</bold>")
                .lore(
                        GRAY + "Description",
                        "",
                        WHITE + "Require money from the player's Vault balance.",
                        "",
                        GRAY + "Current: " + vaultVal,
                        AQUA + "⚡ " + WHITE + "Left-Click: " + AQUA + "Type cost in chat",
                        RED + "⚡ " + WHITE + "Right-Click: " + RED + "Clear cost"
                )
                .tagDisplayItem(plugin)
                .build());

        // 11 - CoinsEngine Multi-Currency
        String ceVal = req.getCoinsEngineCurrency() != null && req.getCoinsEngineCost() > 0
                ? OK + req.getCoinsEngineCost() + " " + req.getCoinsEngineCurrency() : GRAY + "None";
        inventory.setItem(SLOT_COINS_ENGINE, ItemBuilder.of(Material.EMERALD)
                .name(OK + "<bold>COINSENGINE MULTI-CURRENCY</bold>")
                .lore(
                        GRAY + "Description",
                        "",
                        WHITE + "Require custom CoinsEngine currency (gems, tokens, etc).",
                        "",
                        GRAY + "Current: " + ceVal,
                        AQUA + "⚡ " + WHITE + "Left-Click: " + AQUA + "Select Currency",
                        RED + "⚡ " + WHITE + "Right-Click: " + RED + "Clear CoinsEngine requirement"
                )
                .tagDisplayItem(plugin)
                .build());

        // 12 - PlayerPoints Cost
        String ppVal = req.getPlayerPointsCost() > 0 ? OK + req.getPlayerPointsCost() + " Points" : GRAY + "None";
        inventory.setItem(SLOT_PLAYER_POINTS, ItemBuilder.of(Material.DIAMOND)
                .name(AQUA + "<bold>PLAYERPOINTS COST</bold>")
                .lore(
                        GRAY + "Description",
                        "",
                        WHITE + "Require points from PlayerPoints plugin balance.",
                        "",
                        GRAY + "Current: " + ppVal,
                        AQUA + "⚡ " + WHITE + "Left-Click: " + AQUA + "Type points in chat",
                        RED + "⚡ " + WHITE + "Right-Click: " + RED + "Clear points requirement"
                )
                .tagDisplayItem(plugin)
                .build());

        // 13 - Permission Requirement
        String permVal = req.getPermission() != null ? PURPLE + req.getPermission() : GRAY + "None (Everyone)";
        inventory.setItem(SLOT_PERMISSION, ItemBuilder.of(Material.WRITABLE_BOOK)
                .name(PURPLE + "<bold>PERMISSION REQUIREMENT</bold>")
                .lore(
                        GRAY + "Description",
                        "",
                        WHITE + "Require a specific permission node to click.",
                        "",
                        GRAY + "Current: " + permVal,
                        AQUA + "⚡ " + WHITE + "Left-Click: " + AQUA + "Type permission in chat",
                        RED + "⚡ " + WHITE + "Right-Click: " + RED + "Clear permission"
                )
                .tagDisplayItem(plugin)
                .build());

        // 14 - Item Cost (Inventory Stash)
        String itemVal = req.getRequiredItemMaterial() != null && req.getRequiredItemAmount() > 0
                ? OK + req.getRequiredItemAmount() + "x " + req.getRequiredItemMaterial().name() : GRAY + "None";
        inventory.setItem(SLOT_ITEM, ItemBuilder.of(Material.CHEST)
                .name(AQUA + "<bold>REQUIRED ITEM IN INVENTORY</bold>")
                .lore(
                        GRAY + "Description",
                        "",
                        WHITE + "Require physical items in player's inventory.",
                        "",
                        GRAY + "Current: " + itemVal,
                        AQUA + "⚡ " + WHITE + "Left-Click: " + AQUA + "Type <material> <amount> in chat",
                        RED + "⚡ " + WHITE + "Right-Click: " + RED + "Clear item requirement"
                )
                .tagDisplayItem(plugin)
                .build());

        // 15 - Level Cost
        String lvlVal = req.getLevel() > 0 ? OK + "Level " + req.getLevel() : GRAY + "None";
        inventory.setItem(SLOT_LEVEL, ItemBuilder.of(Material.EXPERIENCE_BOTTLE)
                .name(OK + "<bold>EXPERIENCE LEVEL</bold>")
                .lore(
                        GRAY + "Description",
                        "",
                        WHITE + "Require minimum vanilla experience level.",
                        "",
                        GRAY + "Current: " + lvlVal,
                        AQUA + "⚡ " + WHITE + "Left-Click: " + AQUA + "Type level in chat",
                        RED + "⚡ " + WHITE + "Right-Click: " + RED + "Clear level"
                )
                .tagDisplayItem(plugin)
                .build());

        // 16 - PAPI Condition
        String papiVal = req.getPapiCondition() != null ? GOLD + req.getPapiCondition() : GRAY + "None";
        inventory.setItem(SLOT_PAPI, ItemBuilder.of(Material.REPEATER)
                .name(GOLD + "<bold>PAPI JEXL / BOOLEAN CONDITION</bold>")
                .lore(
                        GRAY + "Description",
                        "",
                        WHITE + "Require PlaceholderAPI boolean expression.",
                        "",
                        GRAY + "Current: " + papiVal,
                        AQUA + "⚡ " + WHITE + "Left-Click: " + AQUA + "Type condition in chat",
                        RED + "⚡ " + WHITE + "Right-Click: " + RED + "Clear PAPI condition"
                )
                .tagDisplayItem(plugin)
                .build());

        // 19 - Auto-Deduct Toggle
        boolean deduct = req.isDeductOnSuccess();
        inventory.setItem(SLOT_AUTO_DEDUCT, ItemBuilder.of(deduct ? Material.HOPPER : Material.BARRIER)
                .name((deduct ? OK : RED) + "<bold>AUTO-DEDUCT ON CLICK: " + (deduct ? "ENABLED" : "DISABLED") + "</bold>")
                .lore(
                        GRAY + "Description",
                        "",
                        WHITE + (deduct ? "Deducts currency and items when clicked successfully." : "Only verifies player has enough, does NOT deduct."),
                        "",
                        AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Toggle Deduct Mode"
                )
                .tagDisplayItem(plugin)
                .build());

        // 21 - Custom Deny Message
        String denyMsgVal = req.getDenyMessage() != null ? RED + req.getDenyMessage() : GRAY + "Default Plugin Message";
        inventory.setItem(SLOT_DENY_MSG, ItemBuilder.of(Material.OAK_SIGN)
                .name(RED + "<bold>CUSTOM DENY MESSAGE</bold>")
                .lore(
                        GRAY + "Description",
                        "",
                        WHITE + "Message sent when a player fails any requirement.",
                        "",
                        GRAY + "Current: " + denyMsgVal,
                        AQUA + "⚡ " + WHITE + "Left-Click: " + AQUA + "Type message in chat",
                        RED + "⚡ " + WHITE + "Right-Click: " + RED + "Reset to Default"
                )
                .tagDisplayItem(plugin)
                .build());

        // 23 - Custom Deny Sound
        String denySoundVal = req.getDenySound() != null ? PURPLE + req.getDenySound() : PURPLE + "ENTITY_VILLAGER_NO";
        inventory.setItem(SLOT_DENY_SOUND, ItemBuilder.of(Material.NOTE_BLOCK)
                .name(PURPLE + "<bold>CUSTOM DENY SOUND</bold>")
                .lore(
                        GRAY + "Description",
                        "",
                        WHITE + "Sound played when requirements fail.",
                        "",
                        GRAY + "Current: " + denySoundVal,
                        AQUA + "⚡ " + WHITE + "Left-Click: " + AQUA + "Open Sound Browser",
                        PURPLE + "⚡ " + WHITE + "Right-Click: " + PURPLE + "Type manually",
                        RED + "⚡ " + WHITE + "Shift-Click: " + RED + "Reset to Default"
                )
                .tagDisplayItem(plugin)
                .build());

        // 30 - Clear All
        inventory.setItem(SLOT_CLEAR_ALL, ItemBuilder.of(Material.LAVA_BUCKET)
                .name(RED + "<bold>CLEAR ALL REQUIREMENTS</bold>")
                .lore(
                        GRAY + "Description",
                        "",
                        WHITE + "Removes all costs, permissions, and conditions.",
                        "",
                        RED + "⚡ " + WHITE + "Click: " + RED + "Reset All Requirements"
                )
                .tagDisplayItem(plugin)
                .build());

        // 31 - Back
        inventory.setItem(SLOT_BACK, ItemBuilder.of(Material.ARROW)
                .name(AQUA + "<bold>← RETURN TO SLOT OPTIONS</bold>")
                .lore(
                        GRAY + "Description",
                        "",
                        WHITE + "Return to main slot customization panel.",
                        "",
                        AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Go Back"
                )
                .tagDisplayItem(plugin)
                .build());

        // Opened only after every slot is populated, so the player never sees a partly built
        // inventory.
        player.openInventory(inventory);
    }
}
