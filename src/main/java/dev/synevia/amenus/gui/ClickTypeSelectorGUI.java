/*
 * Builds and opens a 27-slot chooser for which click type of one menu item to edit. A
 * ClickTypeSelectorHolder keeps the editor session, the item's slot and its data with the
 * inventory. Every slot is first covered with a gray pane, and then five click-type buttons and a
 * back button overwrite fixed slots. The four single-type buttons each show the current size of
 * that click type's action list in the item data, while the universal button shows no count.
 */
package dev.synevia.amenus.gui;

import dev.synevia.amenus.aMenusPlugin;
import dev.synevia.amenus.data.MenuItemData;
import dev.synevia.amenus.editor.EditorSession;
import dev.synevia.amenus.gui.holder.ClickTypeSelectorHolder;
import dev.synevia.amenus.util.ItemBuilder;
import dev.synevia.amenus.util.MessageUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Secondary menu opened from the slot options to choose which click type's
 * actions of an item should be edited.
 */
public class ClickTypeSelectorGUI {

  /**
   * Slots 11 to 15 are the five centre columns of the middle row (9 to 17), so the buttons sit
   * evenly around slot 13; open places each button by these constants, so changing one moves its
   * button.
   */
  public static final int SLOT_LEFT = 11;
  public static final int SLOT_RIGHT = 12;
  public static final int SLOT_SHIFT = 13;
  public static final int SLOT_MIDDLE = 14;
  public static final int SLOT_ANY = 15;
  /**
   * Slot 22 is the centre of the bottom row (18 to 26), directly below the shift button.
   */
  public static final int SLOT_BACK = 22;

    /**
     * Color tags that are put in front of button names and lore text.
     */
    private static final String GRAY = "<#A0AAB2>";
    private static final String WHITE = "<#FFFFFF>";
    private static final String AQUA = "<#00D2FF>";
    private static final String GOLD = "<#FFAA00>";
    private static final String OK = "<#00FF66>";
    private static final String PURPLE = "<#AA00FF>";

  /**
   * Opens a 27-slot (3x9) dialog listing the configurable click types.
   */
  public static void open(@NotNull aMenusPlugin plugin, @NotNull Player player, @NotNull EditorSession session, int slot, @NotNull MenuItemData itemData) {
    String rawTitle = "<#1E293B><bold>SELECT CLICK TYPE</bold>";
    // The holder is built first because createInventory takes it as the owner, and setInventory
    // then links the new inventory back, so each refers to the other.
    ClickTypeSelectorHolder holder = new ClickTypeSelectorHolder(session, slot, itemData);
    Inventory inventory = Bukkit.createInventory(holder, 27, MessageUtil.parse(rawTitle));
    holder.setInventory(inventory);

    // One filler stack goes into all 27 slots first, so the button calls must come after this loop
    // or the panes would replace them.
    ItemStack filler = ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<#1E293B>---").tagDisplayItem(plugin).build();
    for (int i = 0; i < 27; i++) {
      inventory.setItem(i, filler);
    }

    // Slot 11: Left Click
    inventory.setItem(SLOT_LEFT, ItemBuilder.of(Material.LIME_DYE).name(OK + "<bold>LEFT-CLICK ACTIONS</bold>").lore(GRAY + "Description", "", WHITE + "Actions executed ONLY on left-click.", "", GRAY + "Actions Assigned: " + GOLD + itemData.getLeftClickActions().size(), AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Open Editor").tagDisplayItem(plugin).build());

    // Slot 12: Right Click
    inventory.setItem(SLOT_RIGHT, ItemBuilder.of(Material.CYAN_DYE).name(AQUA + "<bold>RIGHT-CLICK ACTIONS</bold>").lore(GRAY + "Description", "", WHITE + "Actions executed ONLY on right-click.", "", GRAY + "Actions Assigned: " + GOLD + itemData.getRightClickActions().size(), AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Open Editor").tagDisplayItem(plugin).build());

    // Slot 13: Shift Click
    inventory.setItem(SLOT_SHIFT, ItemBuilder.of(Material.MAGENTA_DYE).name(PURPLE + "<bold>SHIFT-CLICK ACTIONS</bold>").lore(GRAY + "Description", "", WHITE + "Actions executed ONLY on shift-click.", "", GRAY + "Actions Assigned: " + GOLD + itemData.getShiftClickActions().size(), AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Open Editor").tagDisplayItem(plugin).build());

    // Slot 14: Middle Click
    inventory.setItem(SLOT_MIDDLE, ItemBuilder.of(Material.PURPLE_DYE).name(PURPLE + "<bold>MIDDLE-CLICK ACTIONS</bold>").lore(GRAY + "Description", "", WHITE + "Actions executed ONLY on middle-click.", "", GRAY + "Actions Assigned: " + GOLD + itemData.getMiddleClickActions().size(), AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Open Editor").tagDisplayItem(plugin).build());

    // Slot 15: Any Click
    inventory.setItem(SLOT_ANY, ItemBuilder.of(Material.NETHER_STAR).name(GOLD + "<bold>UNIVERSAL (ANY CLICK)</bold>").lore(GRAY + "Description", "", WHITE + "Instantly attach an action to ALL", WHITE + "click types (Left, Right, Shift, Middle).", "", AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Add Universal Action").tagDisplayItem(plugin).build());

    // Slot 22: Back
    inventory.setItem(SLOT_BACK, ItemBuilder.of(Material.ARROW).name(WHITE + "<bold>← BACK TO SLOT OPTIONS</bold>").tagDisplayItem(plugin).build());

    // The inventory is opened only after every slot has been set.
    player.openInventory(inventory);
  }
}
