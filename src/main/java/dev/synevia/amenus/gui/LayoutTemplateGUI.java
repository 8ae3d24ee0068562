/*
 * Builds and opens a 45-slot chest screen for choosing a border glass color, applying border
 * presets and instantiating layout templates. The screen's state lives in a LayoutTemplateHolder,
 * which owns the inventory and supplies the currently selected primary glass. The primary glass
 * marks the active palette entry and fills the "Active Color" line on the preset buttons. Drawing
 * happens in layers: every slot gets a black filler pane first, and then the palette, preset,
 * archetype and return buttons overwrite their own slots. The slot numbers are public constants,
 * so code that matches clicks can use the same values as the drawing code.
 */
package dev.synevia.amenus.gui;

import dev.synevia.amenus.aMenusPlugin;
import dev.synevia.amenus.editor.EditorSession;
import dev.synevia.amenus.gui.holder.LayoutTemplateHolder;
import dev.synevia.amenus.util.ItemBuilder;
import dev.synevia.amenus.util.MessageUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Modal inventory screen for configuring and instantiating grid borders, dividers, and standard templates.
 * <p>
 * Zone Allocation (45-slot chest):
 * <ul>
 *   <li>Slots 0 – 8    (Top row): primary glass color palette picker</li>
 *   <li>Slots 19 – 25  (Action rows): preset border buttons & clean actions</li>
 *   <li>Slots 29 – 33  (Archetype cabinets): quick layout instantiations</li>
 *   <li>Slot  40       (Bottom center): Return navigation button</li>
 * </ul>
 */
public class LayoutTemplateGUI {

    // MiniMessage color tokens
    private static final String GRAY   = "<#A0AAB2>";
    private static final String WHITE  = "<#FFFFFF>";
    private static final String AQUA   = "<#00D2FF>";
    private static final String GOLD   = "<#FFAA00>";
    private static final String OK     = "<#00FF66>";
    private static final String RED     = "<#FF3333>";
    private static final String PURPLE = "<#AA00FF>";

    // Slot constants for preset actions & archetype cabinets
    public static final int SLOT_OUTER_BORDER   = 19; // Outer border preset
    public static final int SLOT_TOP_BOTTOM     = 20; // Top & Bottom rows preset
    public static final int SLOT_SIDE_COLUMNS   = 21; // Side columns preset
    public static final int SLOT_CHECKERBOARD   = 22; // Checkerboard preset
    public static final int SLOT_FILL_EMPTY     = 23; // Fill all blanks preset
    /**
     * Slot 24 has no constant and is never drawn over, so it keeps the filler pane and separates
     * the clear action from the five presets in slots 19 to 23.
     */
    public static final int SLOT_CLEAR_BORDER   = 25; // Clear border button

    /**
     * The archetypes sit in every other slot, so slots 30 and 32 keep the filler pane between
     * them.
     */
    public static final int SLOT_ARCHETYPE_SHOP    = 29; // Shop menu
    public static final int SLOT_ARCHETYPE_CONFIRM = 31; // Confirm modal
    public static final int SLOT_ARCHETYPE_SERVER  = 33; // Server selector

    /**
     * In a 9-wide grid, slot 40 is row 4 × 9 + column 4, the middle of the bottom row of this
     * five-row screen.
     */
    public static final int SLOT_RETURN = 40;

    // Glass colors available in the top row
    public static final Material[] PALETTE_GLASS = {
        Material.GRAY_STAINED_GLASS_PANE,
        Material.BLACK_STAINED_GLASS_PANE,
        Material.LIGHT_BLUE_STAINED_GLASS_PANE,
        Material.CYAN_STAINED_GLASS_PANE,
        Material.LIME_STAINED_GLASS_PANE,
        Material.YELLOW_STAINED_GLASS_PANE,
        Material.ORANGE_STAINED_GLASS_PANE,
        Material.PURPLE_STAINED_GLASS_PANE,
        Material.WHITE_STAINED_GLASS_PANE
    };

    /**
     * Opens the Layout Template Picker for the session's current state.
     */
    public static void open(@NotNull aMenusPlugin plugin, @NotNull Player player, @NotNull EditorSession session) {
        // A new holder is built from the session on every call, and the overload below reads its
        // selected primary glass when drawing.
        LayoutTemplateHolder holder = new LayoutTemplateHolder(session);
        // Both entry points draw through this one overload, so the layout is defined only once.
        open(plugin, player, holder);
    }

    /**
     * Opens the Layout Template Picker for a given holder.
     */
    public static void open(@NotNull aMenusPlugin plugin, @NotNull Player player, @NotNull LayoutTemplateHolder holder) {
        // Standard 45-slot chest (5 rows)
        Inventory inventory = Bukkit.createInventory(holder, 45, MessageUtil.parse("<#1E293B><bold>LAYOUT & BORDER PRESETS</bold>"));
        // The holder is passed to createInventory as the owner before the inventory exists, so
        // linking the inventory back to the holder has to be a separate step.
        holder.setInventory(inventory);

        // Fill inventory with standard glass background
        ItemStack filler = ItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE)
                .name("<#1E293B>---")
                .tagDisplayItem(plugin)
                .build();
        // Filling all 45 slots first means any slot not given a button keeps this pane. Those are
        // slots 9–18, 24, 26–28, 30, 32, 34–39 and 41–44.
        for (int i = 0; i < 45; i++) {
            inventory.setItem(i, filler);
        }

        // 1. Draw Color Palette Row (Slots 0-8)
        for (int i = 0; i < PALETTE_GLASS.length; i++) {
            // The loop index is both the array index and the slot number. The nine palette entries
            // therefore fill row 0 (slots 0–8) exactly, and a tenth entry would overwrite filler
            // slot 9.
            Material glass = PALETTE_GLASS[i];
            // Enum identity comparison marks at most one entry. If the selected primary is not in
            // PALETTE_GLASS, no entry shows as active or glows.
            boolean isSelected = (glass == holder.getSelectedPrimary());

            // The selected entry swaps its material name for an "ACTIVE COLOR" title and a green
            // status line. Every other entry shows its cleaned name, such as "Light Blue Glass".
            inventory.setItem(i, ItemBuilder.of(glass)
                    .name(isSelected ? OK + "<bold>ACTIVE COLOR</bold>" : AQUA + cleanMaterialName(glass))
                    .lore(
                        GRAY + "Palette Picker",
                        "",
                        WHITE + "Click to set this glass material",
                        WHITE + "as your active border filler.",
                        "",
                        isSelected ? OK + "✔ Currently Selected" : AQUA + "⚡ Click to select"
                    )
                    .glowing(isSelected)
                    .tagDisplayItem(plugin)
                    .build());
        }

        // 2. Draw Preset Action Buttons (Row 3: Slots 19-25)

        // Outer border
        inventory.setItem(SLOT_OUTER_BORDER, ItemBuilder.of(Material.IRON_BARS)
                .name(AQUA + "<bold>OUTER BORDER</bold>")
                .lore(
                    GRAY + "Preset Action",
                    "",
                    WHITE + "Surrounds the outer perimeter",
                    WHITE + "with your selected glass color.",
                    "",
                    GRAY + "Active Color: " + GOLD + cleanMaterialName(holder.getSelectedPrimary()),
                    "",
                    OK + "⚡ Click to apply outer border"
                )
                .tagDisplayItem(plugin)
                .build());

        // Top & Bottom rows
        inventory.setItem(SLOT_TOP_BOTTOM, ItemBuilder.of(Material.HEAVY_WEIGHTED_PRESSURE_PLATE)
                .name(AQUA + "<bold>TOP & BOTTOM ROWS</bold>")
                .lore(
                    GRAY + "Preset Action",
                    "",
                    WHITE + "Fills top header and bottom footer",
                    WHITE + "rows with your selected glass.",
                    "",
                    GRAY + "Active Color: " + GOLD + cleanMaterialName(holder.getSelectedPrimary()),
                    "",
                    OK + "⚡ Click to apply header/footer"
                )
                .tagDisplayItem(plugin)
                .build());

        // Side columns
        inventory.setItem(SLOT_SIDE_COLUMNS, ItemBuilder.of(Material.CHAIN)
                .name(AQUA + "<bold>SIDE COLUMNS</bold>")
                .lore(
                    GRAY + "Preset Action",
                    "",
                    WHITE + "Fills leftmost and rightmost",
                    WHITE + "vertical columns.",
                    "",
                    GRAY + "Active Color: " + GOLD + cleanMaterialName(holder.getSelectedPrimary()),
                    "",
                    OK + "⚡ Click to apply side columns"
                )
                .tagDisplayItem(plugin)
                .build());

        // Checkerboard pattern
        inventory.setItem(SLOT_CHECKERBOARD, ItemBuilder.of(Material.CHISELED_QUARTZ_BLOCK)
                .name(AQUA + "<bold>CHECKERBOARD PATTERN</bold>")
                .lore(
                    GRAY + "Preset Action",
                    "",
                    WHITE + "Alternates selected color and black",
                    WHITE + "glass across all empty slots.",
                    "",
                    GRAY + "Pattern: " + GOLD + cleanMaterialName(holder.getSelectedPrimary()) + GRAY + " / Black Glass",
                    "",
                    OK + "⚡ Click to apply checkerboard"
                )
                .tagDisplayItem(plugin)
                .build());

        // Fill empty slots
        inventory.setItem(SLOT_FILL_EMPTY, ItemBuilder.of(Material.BUCKET)
                .name(AQUA + "<bold>FILL ALL EMPTY SLOTS</bold>")
                .lore(
                    GRAY + "Preset Action",
                    "",
                    WHITE + "Fills every blank slot with",
                    WHITE + "your selected glass pane.",
                    "",
                    GRAY + "Active Color: " + GOLD + cleanMaterialName(holder.getSelectedPrimary()),
                    "",
                    OK + "⚡ Click to fill blank slots"
                )
                .tagDisplayItem(plugin)
                .build());

        // Clear border
        inventory.setItem(SLOT_CLEAR_BORDER, ItemBuilder.of(Material.LAVA_BUCKET)
                .name(RED + "<bold>CLEAR BORDER</bold>")
                .lore(
                    GRAY + "Clean Action",
                    "",
                    WHITE + "Removes all items along the outer",
                    WHITE + "perimeter back to empty slots.",
                    "",
                    RED + "⚡ Click to wipe border"
                )
                .tagDisplayItem(plugin)
                .build());

        // 3. Draw Archetype Cabinets (Row 4: Slots 29-33)

        // Shop Template
        inventory.setItem(SLOT_ARCHETYPE_SHOP, ItemBuilder.of(Material.EMERALD)
                .name(OK + "<bold>SHOP CATEGORY ARCHETYPE</bold>")
                .lore(
                    GRAY + "Layout Template",
                    "",
                    WHITE + "Instantiates a full shop layout:",
                    WHITE + "• Outer glass border",
                    WHITE + "• Bottom-left Close button",
                    WHITE + "• Center Store Info book",
                    "",
                    OK + "⚡ Click to apply shop layout"
                )
                .tagDisplayItem(plugin)
                .build());

        // Confirmation Template
        inventory.setItem(SLOT_ARCHETYPE_CONFIRM, ItemBuilder.of(Material.LIME_CONCRETE)
                .name(OK + "<bold>CONFIRMATION DIALOG</bold>")
                .lore(
                    GRAY + "Layout Template",
                    "",
                    WHITE + "Instantiates a Yes/No modal:",
                    WHITE + "• Green Confirm buttons (Left)",
                    WHITE + "• Red Cancel buttons (Right)",
                    WHITE + "• Center summary ingot",
                    "",
                    OK + "⚡ Click to apply confirmation dialog"
                )
                .tagDisplayItem(plugin)
                .build());

        // Server Selector Template
        inventory.setItem(SLOT_ARCHETYPE_SERVER, ItemBuilder.of(Material.NETHER_STAR)
                .name(PURPLE + "<bold>SERVER SELECTOR HUB</bold>")
                .lore(
                    GRAY + "Layout Template",
                    "",
                    WHITE + "Instantiates a network hub:",
                    WHITE + "• Survival & Main Lobby nodes",
                    WHITE + "• Bungee connect actions",
                    WHITE + "• PAPI online player tags",
                    "",
                    OK + "⚡ Click to apply server selector"
                )
                .tagDisplayItem(plugin)
                .build());

        // 4. Return to Editor (Slot 40)
        inventory.setItem(SLOT_RETURN, ItemBuilder.of(Material.ARROW)
                .name(WHITE + "<bold>← RETURN TO EDITOR</bold>")
                .lore(
                    GRAY + "Navigation",
                    "",
                    WHITE + "Go back to the main visual editor."
                )
                .tagDisplayItem(plugin)
                .build());

        // The inventory opens only after every slot is populated, so the player never sees a
        // partly drawn screen.
        player.openInventory(inventory);
    }

    /**
     * Turns an enum name into a title-cased label. For example, LIGHT_BLUE_STAINED_GLASS_PANE
     * becomes "LIGHT_BLUE Glass", then "light blue glass", then "Light Blue Glass". A non-glass
     * name such as IRON_BARS becomes "Iron Bars".
     */
    private static String cleanMaterialName(Material mat) {
        // The suffix is replaced before the underscores are. In the other order,
        // "_STAINED_GLASS_PANE" would no longer match and the label would read "Stained Glass
        // Pane".
        String name = mat.name().replace("_STAINED_GLASS_PANE", " Glass").replace("_", " ").toLowerCase();
        String[] words = name.split(" ");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            // Consecutive spaces in the string produce empty pieces after the split, and this
            // check stops charAt(0) from throwing on them.
            if (!w.isEmpty()) {
                sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1)).append(" ");
            }
        }
        // Each word is appended with a trailing space, and trim removes the last one.
        return sb.toString().trim();
    }
}
