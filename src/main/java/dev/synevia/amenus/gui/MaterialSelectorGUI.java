/*
 * Builds and opens a 54-slot chest from which the player chooses a material or item for one slot
 * of the menu being edited. A MaterialSelectorHolder carries the session, the target slot and the
 * active category, and owns the inventory. Row 0 holds five category buttons (slots 0–4), a
 * clone-from-hand button (6), a search button (7) and a back button (8). Slot 5 is left empty. Row
 * 1 is a divider of black panes. Slots 18–53 show either a fixed material list for the chosen
 * category or the player's own non-empty inventory stacks. Switching category means calling open
 * again with a new category value, which builds a whole new inventory.
 */
package dev.synevia.amenus.gui;

import dev.synevia.amenus.aMenusPlugin;
import dev.synevia.amenus.editor.EditorSession;
import dev.synevia.amenus.gui.holder.MaterialSelectorHolder;
import dev.synevia.amenus.util.ItemBuilder;
import dev.synevia.amenus.util.MessageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Provides an inventory-based material picker.
 */
public class MaterialSelectorGUI {

    // Categories
    public static final int CAT_POPULAR   = 0;
    /**
     * These values are compared against the category argument. Any value other than 1 to 4,
     * including 0, falls to the switch default and shows POPULAR_ITEMS.
     */
    public static final int CAT_COMBAT    = 1;
    public static final int CAT_BLOCKS    = 2;
    public static final int CAT_UTILITY   = 3;
    public static final int CAT_INVENTORY = 4;

    // MiniMessage tokens
    private static final String GRAY   = "<#A0AAB2>";
    private static final String WHITE  = "<#FFFFFF>";
    private static final String AQUA   = "<#00D2FF>";
    private static final String GOLD   = "<#FFAA00>";
    private static final String OK     = "<#00FF66>";
    private static final String RED     = "<#FF3333>";
    private static final String PURPLE = "<#AA00FF>";

    /**
     * The content area holds 36 entries (slots 18 to 53). Each fixed list below is shorter than
     * that, so every entry is shown; the longest has 35.
     */
    private static final List<Material> POPULAR_ITEMS = Arrays.asList(
        Material.DIAMOND, Material.EMERALD, Material.GOLD_INGOT, Material.IRON_INGOT, Material.NETHERITE_INGOT,
        Material.NETHER_STAR, Material.BEACON, Material.TOTEM_OF_UNDYING, Material.ENCHANTED_GOLDEN_APPLE, 
        Material.GOLDEN_APPLE, Material.COMPASS, Material.RECOVERY_COMPASS, Material.CLOCK, 
        Material.EXPERIENCE_BOTTLE, Material.BOOK, Material.ENCHANTED_BOOK, Material.WRITABLE_BOOK, 
        Material.CHEST, Material.ENDER_CHEST, Material.BARRIER, Material.STRUCTURE_VOID, 
        Material.LIGHT, Material.HEART_OF_THE_SEA, Material.DRAGON_EGG, Material.END_CRYSTAL, 
        Material.ELYTRA, Material.FIREWORK_ROCKET, Material.POTION, Material.SPLASH_POTION, 
        Material.LINGERING_POTION, Material.NAME_TAG, Material.LEAD, Material.SADDLE, 
        Material.BELL, Material.SPYGLASS
    );

    private static final List<Material> COMBAT_ITEMS = Arrays.asList(
        Material.NETHERITE_SWORD, Material.DIAMOND_SWORD, Material.IRON_SWORD, Material.GOLDEN_SWORD, Material.STONE_SWORD, Material.WOODEN_SWORD,
        Material.NETHERITE_AXE, Material.DIAMOND_AXE, Material.BOW, Material.CROSSBOW, Material.TRIDENT, Material.SHIELD,
        Material.NETHERITE_HELMET, Material.NETHERITE_CHESTPLATE, Material.NETHERITE_LEGGINGS, Material.NETHERITE_BOOTS,
        Material.DIAMOND_HELMET, Material.DIAMOND_CHESTPLATE, Material.DIAMOND_LEGGINGS, Material.DIAMOND_BOOTS,
        Material.IRON_HELMET, Material.IRON_CHESTPLATE, Material.IRON_LEGGINGS, Material.IRON_BOOTS,
        Material.GOLDEN_HELMET, Material.GOLDEN_CHESTPLATE, Material.GOLDEN_LEGGINGS, Material.GOLDEN_BOOTS,
        Material.TURTLE_HELMET, Material.SPECTRAL_ARROW, Material.TIPPED_ARROW, Material.TNT, Material.END_CRYSTAL
    );

    private static final List<Material> BLOCKS_ITEMS = Arrays.asList(
        Material.GRASS_BLOCK, Material.DIRT, Material.COBBLESTONE, Material.STONE, Material.STONE_BRICKS, Material.DEEPSLATE_BRICKS,
        Material.OAK_LOG, Material.OAK_PLANKS, Material.SPRUCE_PLANKS, Material.BIRCH_PLANKS, Material.DARK_OAK_PLANKS, Material.CHERRY_PLANKS,
        Material.GLASS, Material.TINTED_GLASS, Material.WHITE_WOOL, Material.RED_WOOL, Material.LIME_WOOL, Material.LIGHT_BLUE_WOOL,
        Material.WHITE_CONCRETE, Material.BLACK_CONCRETE, Material.RED_CONCRETE, Material.LIGHT_BLUE_CONCRETE,
        Material.GLOWSTONE, Material.SEA_LANTERN, Material.SHROOMLIGHT, Material.REDSTONE_LAMP,
        Material.OBSIDIAN, Material.CRYING_OBSIDIAN, Material.BEDROCK, Material.PRISMARINE, Material.AMETHYST_BLOCK, Material.COPPER_BLOCK
    );

    private static final List<Material> UTILITY_ITEMS = Arrays.asList(
        Material.CRAFTING_TABLE, Material.FURNACE, Material.BLAST_FURNACE, Material.SMOKER, Material.ANVIL, Material.SMITHING_TABLE,
        Material.LOOM, Material.CARTOGRAPHY_TABLE, Material.GRINDSTONE, Material.BREWING_STAND, Material.CAULDRON,
        Material.REDSTONE, Material.REDSTONE_TORCH, Material.REPEATER, Material.COMPARATOR, Material.HOPPER, 
        Material.DISPENSER, Material.DROPPER, Material.OAK_DOOR, Material.IRON_DOOR, Material.OAK_TRAPDOOR, 
        Material.IRON_TRAPDOOR, Material.LEVER, Material.STONE_BUTTON,
        Material.MINECART, Material.CHEST_MINECART, Material.HOPPER_MINECART, Material.OAK_BOAT, Material.WATER_BUCKET, Material.LAVA_BUCKET
    );

    /**
     * Open the Material Selector GUI.
     */
    public static void open(@NotNull aMenusPlugin plugin, @NotNull Player player, @NotNull EditorSession session, int targetSlot, int category) {
        // The target slot number is put in the title, so the player can see which menu slot is
        // being filled.
        String rawTitle = "<#1E293B><bold>SELECT ITEM: </bold><#00D2FF>SLOT #" + targetSlot;
        
        // The holder is created before the inventory because createInventory takes it as the
        // owner. The target slot and category travel with the inventory inside it.
        MaterialSelectorHolder holder = new MaterialSelectorHolder(session, targetSlot, category);
        // 54 slots give six rows: one control row, one divider row and four content rows.
        Inventory inventory = Bukkit.createInventory(holder, 54, MessageUtil.parse(rawTitle));
        holder.setInventory(inventory);

        // --- Top Bar (Slots 0-8) ---
        // Category Buttons
        inventory.setItem(0, createCategoryButton(plugin, Material.NETHER_STAR, "<#00D2FF><bold>POPULAR ICONS</bold>", category == CAT_POPULAR));
        // Each category button's slot matches its category constant, from popular at 0 to
        // inventory at 4.
        inventory.setItem(1, createCategoryButton(plugin, Material.DIAMOND_SWORD, "<#FFAA00><bold>COMBAT & TOOLS</bold>", category == CAT_COMBAT));
        inventory.setItem(2, createCategoryButton(plugin, Material.GRASS_BLOCK, "<#00FF66><bold>BUILDING BLOCKS</bold>", category == CAT_BLOCKS));
        inventory.setItem(3, createCategoryButton(plugin, Material.REDSTONE, "<#AA00FF><bold>UTILITY & REDSTONE</bold>", category == CAT_UTILITY));
        inventory.setItem(4, createCategoryButton(plugin, Material.CHEST, "<#FFAA00><bold>PLAYER INVENTORY</bold>", category == CAT_INVENTORY));

        // Clone in-hand item
        ItemStack handItem = player.getInventory().getItemInMainHand();
        // Bukkit reports an empty main hand as an AIR stack rather than null, so this type check
        // is enough to detect an empty hand.
        boolean hasHandItem = handItem.getType() != Material.AIR;
        // Only the held item's material is used for the icon, and an armor stand stands in when
        // the hand is empty. The held item's name and lore are not shown on the button.
        ItemStack importHandBtn = ItemBuilder.of(hasHandItem ? handItem.getType() : Material.ARMOR_STAND)
                .name("<#00FF66><bold>CLONE ITEM IN HAND</bold>")
                .lore(
                    GRAY + "Description",
                    "",
                    WHITE + "Instantly copies the exact item in your main hand",
                    WHITE + "including name, lore, and custom model data.",
                    "",
                    GRAY + "Status: " + (hasHandItem ? OK + "Holding " + handItem.getType().name() : RED + "Empty Hand"),
                    AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Import item from hand"
                )
                .tagDisplayItem(plugin)
                .build();
        // Slot 5 is never set and there is no full-screen filler here, so it stays empty.
        inventory.setItem(6, importHandBtn);

        // Search button
        ItemStack searchBtn = ItemBuilder.of(Material.NAME_TAG)
                .name("<#FFAA00><bold>SEARCH MATERIAL</bold>")
                .lore(
                    GRAY + "Description",
                    "",
                    WHITE + "Type any valid Minecraft material name in chat.",
                    WHITE + "Example: diamond_sword, beacon, stone",
                    "",
                    AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Search via chat prompt"
                )
                .tagDisplayItem(plugin)
                .build();
        inventory.setItem(7, searchBtn);

        // Back button
        ItemStack backBtn = ItemBuilder.of(Material.ARROW)
                .name("<#FFFFFF><bold>← RETURN TO EDITOR</bold>")
                .lore(
                    GRAY + "Description",
                    "",
                    WHITE + "Return to menu layout without selecting.",
                    "",
                    AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Return"
                )
                .tagDisplayItem(plugin)
                .build();
        inventory.setItem(8, backBtn);

        // Divider Row (Slots 9-17)
        ItemStack divider = ItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE)
                .name("<#1E293B>---")
                .tagDisplayItem(plugin)
                .build();
        // The bounds 9 to 17 inclusive cover exactly row 1.
        for (int i = 9; i < 18; i++) {
            inventory.setItem(i, divider);
        }

        // --- Content List (Slots 18-53) ---
        if (category == CAT_INVENTORY) {
            // Flat player inventory
            ItemStack[] contents = player.getInventory().getContents();
            // Placement starts at the first slot of row 2.
            int slotIdx = 18;
            for (ItemStack stack : contents) {
                // Once all 36 content slots are used, any further stacks are not shown.
                if (slotIdx > 53) break;
                // Null and air entries are skipped without advancing slotIdx, so the shown items
                // pack together from slot 18 with no gaps.
                if (stack != null && stack.getType() != Material.AIR) {
                    // Lore and the display tag are applied to a copy, so the stack in the player's
                    // inventory is not changed.
                    ItemStack displayClone = stack.clone();
                    ItemBuilder builder = ItemBuilder.of(displayClone);
                    
                    List<String> extraLore = new ArrayList<>();
                    extraLore.add(GRAY + "Source: " + WHITE + "Player Inventory");
                    extraLore.add(OK + "⚡ " + WHITE + "Click: " + OK + "Select this item for slot #" + targetSlot);
                    builder.lore(extraLore);
                    builder.tagDisplayItem(plugin);
                    
                    inventory.setItem(slotIdx, builder.build());
                    slotIdx++;
                }
            }
        } else {
            // Custom materials list
            List<Material> materials;
            // Only three categories are named here. CAT_POPULAR, and any unrecognised value, take
            // the default branch.
            switch (category) {
                case CAT_COMBAT -> materials = COMBAT_ITEMS;
                case CAT_BLOCKS -> materials = BLOCKS_ITEMS;
                case CAT_UTILITY -> materials = UTILITY_ITEMS;
                default -> materials = POPULAR_ITEMS;
            }

            int slotIdx = 18;
            for (Material mat : materials) {
                // This guard only matters if a list grows past 36 entries.
                if (slotIdx > 53) break;
                ItemStack icon = ItemBuilder.of(mat)
                        .name(WHITE + formatMaterialName(mat))
                        .lore(
                            GRAY + "Material: " + GOLD + mat.name(),
                            "",
                            AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Select for slot #" + targetSlot
                        )
                        .tagDisplayItem(plugin)
                        .build();
                inventory.setItem(slotIdx, icon);
                slotIdx++;
            }
        }

        player.openInventory(inventory);
    }

    /**
     * Builds a category tab. The active tab shows a green "Selected" status and glows, while the
     * others show a grey hint and do not glow.
     */
    private static ItemStack createCategoryButton(@NotNull aMenusPlugin plugin, @NotNull Material mat, @NotNull String name, boolean active) {
        ItemBuilder builder = ItemBuilder.of(mat)
                .name(name)
                .lore(
                    GRAY + "Status: " + (active ? OK + "Selected" : GRAY + "Click to View"),
                    "",
                    AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Switch Category"
                );
        if (active) {
            builder.glowing(true);
        }
        builder.tagDisplayItem(plugin);
        return builder.build();
    }

    /**
     * Unlike the glass-name formatter, this keeps every word of the enum name. DIAMOND_SWORD
     * becomes "Diamond Sword", and GRAY_STAINED_GLASS_PANE becomes "Gray Stained Glass Pane".
     */
    private static String formatMaterialName(Material mat) {
        String[] parts = mat.name().toLowerCase().split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // Doubled underscores produce empty parts after the split, and this check skips them
            // before charAt(0) is called.
            if (!part.isEmpty()) {
                sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1)).append(" ");
            }
        }
        // trim removes the trailing space left after the last word.
        return sb.toString().trim();
    }
}
