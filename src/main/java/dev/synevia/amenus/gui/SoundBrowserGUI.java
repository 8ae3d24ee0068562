/*
 * Builds a 45-slot sound picker for the editor. Three parallel public arrays describe the
 * categories: names, tab icons and sound id lists, all sharing the same index. A
 * SoundBrowserHolder keeps the session, slot, click type, context and the selected category index.
 * Either open overload draws from a holder, whose current category index alone decides which tab
 * is highlighted and which sounds fill the grid. The screen has three parts: category tabs across
 * the top row, up to 14 jukebox buttons in rows 2–3, and a return arrow in the bottom center.
 */
package dev.synevia.amenus.gui;

import dev.synevia.amenus.aMenusPlugin;
import dev.synevia.amenus.editor.EditorSession;
import dev.synevia.amenus.gui.holder.SoundBrowserHolder;
import dev.synevia.amenus.util.ItemBuilder;
import dev.synevia.amenus.util.MessageUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Sound Browser GUI: a sound audition library where admins can preview categorized
 * sounds and select one to attach as an action.
 */
public class SoundBrowserGUI {

    // Color Helpers
    private static final String COLOR_GRAY = "<#A0AAB2>";
    /**
     * Same hex color palette as the slot context menu, kept as separate copies in this class.
     */
    private static final String COLOR_WHITE = "<#FFFFFF>";
    private static final String COLOR_AQUA = "<#00D2FF>";
    private static final String COLOR_GOLD = "<#FFAA00>";
    private static final String OK = "<#00FF66>";
    private static final String RED = "<#FF3333>";
    private static final String COLOR_PURPLE = "<#AA00FF>";

    // Slot Constants
    public static final int SLOT_RETURN = 40;

    // Sound Categories
    public static final String[] CATEGORY_NAMES = {
        "UI & Clicks",
        "Rewards & Level-ups",
        "Doors & Containers",
        "Magic & Teleport",
        "Alerts & Errors"
    };

    /**
     * Entry i here must match CATEGORY_NAMES[i] and CATEGORY_SOUNDS[i]. The tab loop runs over the
     * names' length and indexes this array with it, so a shorter icons array would fail with an
     * index error.
     */
    public static final Material[] CATEGORY_ICONS = {
        Material.LEVER,
        Material.EXPERIENCE_BOTTLE,
        Material.CHEST,
        Material.ENDER_EYE,
        Material.REDSTONE_TORCH
    };

    // Category Sound Lists
    public static final String[][] CATEGORY_SOUNDS = {
        // 0. UI & Clicks
        {
            "UI_BUTTON_CLICK", "ITEM_ARMOR_EQUIP_GENERIC", "ENTITY_ITEM_PICKUP",
            "BLOCK_NOTE_BLOCK_PLING", "BLOCK_NOTE_BLOCK_HARP", "BLOCK_NOTE_BLOCK_BELL",
            "UI_TOAST_IN", "UI_TOAST_OUT"
        },
        // 1. Rewards & Level-ups
        {
            "ENTITY_PLAYER_LEVELUP", "ENTITY_EXPERIENCE_ORB_PICKUP", "UI_TOAST_CHALLENGE_COMPLETE",
            "UI_CARTOGRAPHY_TABLE_TAKE_RESULT", "ENTITY_FIREWORK_ROCKET_BLAST", "ENTITY_FIREWORK_ROCKET_TWINKLE"
        },
        // 2. Doors & Containers
        {
            "BLOCK_CHEST_OPEN", "BLOCK_CHEST_CLOSE", "BLOCK_BARREL_OPEN", "BLOCK_BARREL_CLOSE",
            "BLOCK_ENDER_CHEST_OPEN", "BLOCK_ENDER_CHEST_CLOSE", "BLOCK_IRON_DOOR_OPEN", "BLOCK_IRON_DOOR_CLOSE"
        },
        // 3. Magic & Teleport
        {
            "ENTITY_ENDERMAN_TELEPORT", "ITEM_TOTEM_USE", "ENTITY_ARROW_HIT_PLAYER",
            "ENTITY_LIGHTNING_BOLT_THUNDER", "BLOCK_BEACON_ACTIVATE", "BLOCK_RESPAWN_ANCHOR_DEPLETE"
        },
        // 4. Alerts & Errors
        {
            "ENTITY_VILLAGER_NO", "ENTITY_ITEM_BREAK", "BLOCK_NOTE_BLOCK_BASS",
            "BLOCK_DISPENSER_FAIL", "ENTITY_ENDER_DRAGON_GROWL"
        }
    };

    /**
     * Starts a fresh holder from the editing context and delegates to the overload that draws from
     * a holder. Its category index is whatever the holder's constructor sets.
     */
    public static void open(@NotNull aMenusPlugin plugin,
                            @NotNull Player player,
                            @NotNull EditorSession session,
                            int slot,
                            int clickType,
                            @NotNull SoundBrowserHolder.Context context) {
        SoundBrowserHolder holder = new SoundBrowserHolder(session, slot, clickType, context);
        open(plugin, player, holder);
    }

    public static void open(@NotNull aMenusPlugin plugin,
                            @NotNull Player player,
                            @NotNull SoundBrowserHolder holder) {
        // As with any holder-backed screen, the inventory is created with the holder and then
        // given back to it. This lets the holder reach the inventory it owns.
        Inventory inv = Bukkit.createInventory(holder, 45, MessageUtil.parse("<#1E293B><bold>SOUND AUDITION BROWSER</bold>"));
        holder.setInventory(inv);

        // Background layout
        ItemStack filler = ItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE)
                .name("<#1E293B>---")
                .tagDisplayItem(plugin)
                .build();
        // Black panes cover all 45 cells before tabs, sounds and the return arrow are written over
        // them.
        for (int i = 0; i < 45; i++) inv.setItem(i, filler);

        // ── Row 0: Category Selectors ──────────────────────────────────────
        for (int i = 0; i < CATEGORY_NAMES.length; i++) {
            // Tabs start at column 2 of the top row, so the five categories occupy slots 2–6. An
            // eighth category would land on slot 9 and wrap into row 1.
            int targetSlot = 2 + i;
            // The active tab is marked three ways at once: a green bold name, an enchant glint and
            // "Active Category" lore. The others get a plain aqua name and a click hint.
            boolean isSelected = (i == holder.getCategoryIndex());
            inv.setItem(targetSlot, ItemBuilder.of(CATEGORY_ICONS[i])
                    .name(isSelected ? "<#00FF66><bold>" + CATEGORY_NAMES[i] + "</bold>" : COLOR_AQUA + CATEGORY_NAMES[i])
                    .lore(
                            COLOR_GRAY + "Category Tab", "",
                            COLOR_WHITE + "Click to switch to this sound category.", "",
                            isSelected ? OK + "✔ Active Category" : COLOR_AQUA + "⚡ Click to view")
                    .glowing(isSelected)
                    .tagDisplayItem(plugin).build());
        }

        // ── Rows 2 & 3: Sound items ────────────────────────────────────
        String[] sounds = CATEGORY_SOUNDS[holder.getCategoryIndex()];
        // Fourteen cells: row 2 columns 1–7 (19–25) and row 3 columns 1–7 (28–34). A category of 8
        // sounds fills all of row 2 plus slot 28.
        int[] gridSlots = {19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};

        // Both bounds are checked, so a sound list longer than 14 is cut off instead of
        // overrunning the grid. Cells with no sound keep their pane.
        for (int i = 0; i < sounds.length && i < gridSlots.length; i++) {
            String soundName = sounds[i];
            // The readable label goes in the name, while the raw id is kept unchanged in the lore
            // line.
            String cleanName = cleanSoundName(soundName);
            
            inv.setItem(gridSlots[i], ItemBuilder.of(Material.JUKEBOX)
                    .name(COLOR_AQUA + "<bold>" + cleanName + "</bold>")
                    .lore(
                            COLOR_GRAY + "Sound Audition", "",
                            COLOR_GRAY + "Minecraft ID: " + COLOR_GOLD + soundName, "",
                            OK + "⚡ Left-Click: " + COLOR_WHITE + "Play standard preview",
                            COLOR_PURPLE + "⚡ Right-Click: " + COLOR_WHITE + "Play high pitch preview",
                            COLOR_GOLD + "⚡ Shift-Left: " + COLOR_GOLD + "Select & Attach Action")
                    .tagDisplayItem(plugin).build());
        }

        // ── Row 4: Navigation ─────────────────────────────────────────────
        inv.setItem(SLOT_RETURN, ItemBuilder.of(Material.ARROW)
                .name(COLOR_WHITE + "<bold>← RETURN TO ACTIONS</bold>")
                .lore(
                        COLOR_GRAY + "Navigation", "",
                        COLOR_WHITE + "Return to the action editor.")
                .tagDisplayItem(plugin).build());

        // The browser opens only once every tab, sound and navigation cell is in place.
        player.openInventory(inv);
    }

    /**
     * Turns an underscore id into title-cased words. For example, "BLOCK_NOTE_BLOCK_PLING" becomes
     * "block note block pling", then "Block Note Block Pling". Empty pieces from doubled
     * underscores are skipped, and an empty input returns an empty string.
     */
    public static String cleanSoundName(String raw) {
        String name = raw.replace("_", " ").toLowerCase();
        String[] words = name.split(" ");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (!w.isEmpty()) {
                sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1)).append(" ");
            }
        }
        // Each word is appended with a trailing space, and trim removes the last one.
        return sb.toString().trim();
    }
}
