/*
 * Draws the menu editor for the session's working copy: the menu's own slots shown as items with
 * editor hints, above a bottom control row of nine buttons. The inventory is the menu size plus
 * one row, capped at 54, so a menu larger than 45 slots is split over two views chosen by the page
 * argument, which the EditorHolder stores with the session. Control buttons sit at controlBarStart
 * plus the public offsets, and several lore lines show values read from the working copy at draw
 * time. Each grid item is built by createEditorDisplayItem, which appends slot and action hints to
 * the item's own lore.
 */
package dev.synevia.amenus.gui;

import dev.synevia.amenus.aMenusPlugin;
import dev.synevia.amenus.data.MenuData;
import dev.synevia.amenus.data.MenuItemData;
import dev.synevia.amenus.editor.EditorSession;
import dev.synevia.amenus.gui.holder.EditorHolder;
import dev.synevia.amenus.util.ItemBuilder;
import dev.synevia.amenus.util.MessageUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Menu Editor GUI: Composes and opens the layout editor for 9 to 54 slot menus,
 * with a control row for saving, triggers, title, resizing, open commands,
 * presets, view switching or preview, simulation and discarding.
 */
public class EditorGUI {

  // Standard control row slot mapping offsets relative to size - 9
  public static final int CONTROL_SAVE_SLOT_OFFSET = 0;
  /**
   * Each offset is added to controlBarStart: in a 36-slot inventory the control row starts at 27,
   * so the title button lands at 27 + 2 = 29.
   */
  public static final int CONTROL_TRIGGERS_SLOT_OFFSET = 1;
  public static final int CONTROL_TITLE_SLOT_OFFSET = 2;
  public static final int CONTROL_RESIZE_SLOT_OFFSET = 3;
  public static final int CONTROL_OPEN_CMD_SLOT_OFFSET = 4;
  public static final int CONTROL_PRESETS_SLOT_OFFSET = 5;
  public static final int CONTROL_PAGE_SLOT_OFFSET = 6;
  public static final int CONTROL_SIMULATION_SLOT_OFFSET = 7;
  public static final int CONTROL_DISCARD_SLOT_OFFSET = 8;

  /**
   * Color tags put in front of names and lore text.
   */
  private static final String GRAY = "<#A0AAB2>";
  private static final String WHITE = "<#FFFFFF>";
  private static final String AQUA = "<#00D2FF>";
  private static final String GOLD = "<#FFAA00>";
  private static final String OK = "<#00FF66>";
  private static final String RED = "<#FF3333>";
  private static final String PURPLE = "<#AA00FF>";

  /**
   * Opens the GUI editor to the first page (slots 0–44).
   */
  public static void open(@NotNull aMenusPlugin plugin, @NotNull Player player, @NotNull EditorSession session) {
    // Page 0 is passed on; for menus of 45 slots or fewer the page value does not change how the
    // grid is filled.
    open(plugin, player, session, 0);
  }

  /**
   * Opens the GUI editor at the given page.
   * <ul>
   *   <li>Page 0 – slots 0–44 + control row at 45–53</li>
   *   <li>Page 1 – slots 45–53 only (for menu sizes &gt; 45)</li>
   * </ul>
   */
  public static void open(@NotNull aMenusPlugin plugin, @NotNull Player player, @NotNull EditorSession session, int page) {
    // Everything shown below is read from the session's working copy.
    MenuData workingCopy = session.getWorkingCopy();
    int menuSize = workingCopy.getSize();
    // Menus up to 45 slots get one extra row for controls, so 27 becomes 36; larger menus are
    // capped at 54, which leaves only 45 grid slots and is why the two views exist.
    int invSize = (menuSize <= 45) ? (menuSize + 9) : 54;

    // The title shows the upper-cased menu id and the menu size, not the inventory size.
    String rawTitle = "<#1E293B><bold>EDITOR: </bold>" + AQUA + workingCopy.getId().toUpperCase() + " " + GRAY + "(" + GOLD + menuSize + " slots" + GRAY + ")";
    // The page is kept in the holder together with the session.
    EditorHolder holder = new EditorHolder(session, page);
    Inventory inventory = Bukkit.createInventory(holder, invSize, MessageUtil.parse(rawTitle));
    holder.setInventory(inventory);

    // First slot of the last row: 45 for a 54-slot inventory, 9 for a one-row menu shown in 18
    // slots.
    int controlBarStart = invSize - 9;

    // Display editor grid
    if (menuSize <= 45) {
      // Single page: render all items 0..menuSize-1
      for (int i = 0; i < menuSize; i++) {
        // Menu slot i maps straight to inventory slot i; a null item leaves the slot empty, with
        // no filler.
        MenuItemData itemData = workingCopy.getItem(i);
        if (itemData != null) {
          inventory.setItem(i, createEditorDisplayItem(plugin, itemData, i));
        }
      }
    } else {
      // Two-page mode
      if (page == 0) {
        // First page: items 0..44
        for (int i = 0; i < 45; i++) {
          // The first view shows only menu slots 0 to 44, since the last row is taken by controls.
          MenuItemData itemData = workingCopy.getItem(i);
          if (itemData != null) {
            inventory.setItem(i, createEditorDisplayItem(plugin, itemData, i));
          }
        }
      } else {
        // Page 1: show items 45..53 mapped to display slots 0..8
        for (int i = 45; i < 54; i++) {
          // Any page other than 0 takes this branch. Menu slots 45 to 53 show in the top row at i
          // - 45, so slot 50 appears at 5, while the real slot i is passed on so the lore still
          // reads 50.
          MenuItemData itemData = workingCopy.getItem(i);
          int displaySlot = i - 45;
          if (itemData != null) {
            inventory.setItem(displaySlot, createEditorDisplayItem(plugin, itemData, i));
          }
        }
        // Fill rows 1-4 with filler panes
        ItemStack filler = ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<#1E293B>---").tagDisplayItem(plugin).build();
        // Rows 1 to 4 (slots 9 to 44) hold no menu slots in this view, so they are covered with
        // panes.
        for (int i = 9; i < 45; i++) {
          inventory.setItem(i, filler);
        }
      }
    }

    // ---- Control bar (bottom row) ----
    ItemStack divider = ItemBuilder.of(Material.BLACK_STAINED_GLASS_PANE).name("<#1E293B>---").tagDisplayItem(plugin).build();
    // Covers the bottom row; each of the nine buttons below then replaces one of its slots,
    // offsets 0 to 8.
    for (int i = controlBarStart; i < invSize; i++) {
      inventory.setItem(i, divider);
    }

    // Slot 0: Save & Close
    ItemStack saveBtn = ItemBuilder.of(Material.EMERALD_BLOCK).name(OK + "<bold>SAVE & CLOSE</bold>").lore(GRAY + "Description", "", WHITE + "Save all layout changes, item metadata,", WHITE + "and click actions atomically to disk.", "", OK + "✔ " + WHITE + "Status: " + OK + "Ready to Save", AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Commit changes to disk").tagDisplayItem(plugin).build();
    inventory.setItem(controlBarStart + CONTROL_SAVE_SLOT_OFFSET, saveBtn);

    // Slot 1: Menu Triggers / Open / Close Actions
    int openActionsCount = workingCopy.getOpenActions().size();
    int closeActionsCount = workingCopy.getCloseActions().size();
    ItemStack triggersBtn = ItemBuilder.of(Material.TARGET).name(PURPLE + "<bold>MENU TRIGGERS & ACTIONS</bold>").lore(GRAY + "Description", "", WHITE + "Commands, sounds, and messages executed automatically", WHITE + "when a player opens or closes this menu.", "", OK + "✔ " + WHITE + "Open Actions: " + GOLD + openActionsCount, RED + "✔ " + WHITE + "Close Actions: " + GOLD + closeActionsCount, "", AQUA + "⚡ " + WHITE + "Left-Click: " + AQUA + "Edit On-Open Actions", PURPLE + "⚡ " + WHITE + "Right-Click: " + PURPLE + "Edit On-Close Actions").tagDisplayItem(plugin).build();
    inventory.setItem(controlBarStart + CONTROL_TRIGGERS_SLOT_OFFSET, triggersBtn);

    // Slot 2: Set Menu Title
    ItemStack titleBtn = ItemBuilder.of(Material.NAME_TAG).name(GOLD + "<bold>SET MENU TITLE</bold>").lore(GRAY + "Description", "", WHITE + "Configure the title displayed at the top", WHITE + "of the runtime inventory.", "", GRAY + "Current: " + GOLD + workingCopy.getTitle(), AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Type new title in chat").tagDisplayItem(plugin).build();
    // The current title string from the working copy is shown after the Current label.
    inventory.setItem(controlBarStart + CONTROL_TITLE_SLOT_OFFSET, titleBtn);

    // Slot 3: Resize Menu
    ItemStack resizeBtn = ItemBuilder.of(Material.ANVIL).name(AQUA + "<bold>RESIZE MENU</bold>").lore(GRAY + "Description", "", WHITE + "Change total slot capacity.", WHITE + "Supported: 9, 18, 27, 36, 45, 54 slots.", "", GRAY + "Current Size: " + GOLD + menuSize + " slots", AQUA + "⚡ " + WHITE + "Left-Click: " + AQUA + "Increase size (+9)", RED + "⚡ " + WHITE + "Right-Click: " + RED + "Decrease size (-9)").tagDisplayItem(plugin).build();
    // The size shown is the menu size, not the larger inventory size.
    inventory.setItem(controlBarStart + CONTROL_RESIZE_SLOT_OFFSET, resizeBtn);

    // Slot 4: Set Open Commands
    List<String> openCmds = workingCopy.getOpenCommands();
    // Each command gets a slash and they are joined with gray commas, so shop and warp become
    // /shop, /warp; an empty list shows None set.
    String cmdDisplay = openCmds.isEmpty() ? GRAY + "None set" : GOLD + "/" + String.join(GRAY + ", " + GOLD + "/", openCmds);
    ItemStack openCmdBtn = ItemBuilder.of(Material.OAK_SIGN).name(GOLD + "<bold>SET OPEN COMMANDS</bold>").lore(GRAY + "Description", "", WHITE + "Set custom command aliases so players can", WHITE + "open this menu by typing " + GOLD + "/shop" + WHITE + ", " + GOLD + "/warp" + WHITE + ", etc.", "", GRAY + "Current Aliases:", cmdDisplay, "", AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Set via chat prompt").tagDisplayItem(plugin).build();
    inventory.setItem(controlBarStart + CONTROL_OPEN_CMD_SLOT_OFFSET, openCmdBtn);

    // Slot 5: Layout & Border Presets
    ItemStack presetsBtn = ItemBuilder.of(Material.PAINTING).name(AQUA + "<bold>LAYOUT & BORDER PRESETS</bold>").lore(GRAY + "Description", "", WHITE + "Instant 1-click decorative borders, headers/footers,", WHITE + "checkerboard patterns, and archetypes.", "", AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Open visual preset picker").tagDisplayItem(plugin).build();
    inventory.setItem(controlBarStart + CONTROL_PRESETS_SLOT_OFFSET, presetsBtn);

    // Slot 6: View toggle
    if (menuSize == 54) {
      // Show "View: [current page]" toggle button — clicking it switches pages
      ItemStack pageBtn = ItemBuilder.of(Material.COMPASS).name(GOLD + "<bold>SWITCH VIEW</bold>").lore(GRAY + "Description", "", WHITE + "Toggle between editing slots 0–44", WHITE + "and slots 45–53.", "", GRAY + "Current View: " + GOLD + (page == 0 ? "Slots 0-44" : "Slots 45-53"), AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Switch view").tagDisplayItem(plugin).build();
      // Only an exactly 54-slot menu gets the compass; its label reads Slots 0-44 for page 0 and
      // Slots 45-53 for any other page.
      inventory.setItem(controlBarStart + CONTROL_PAGE_SLOT_OFFSET, pageBtn);
    } else {
      // Show preview runtime button
      ItemStack previewBtn = ItemBuilder.of(Material.ENDER_EYE).name(PURPLE + "<bold>PREVIEW RUNTIME MENU</bold>").lore(GRAY + "Description", "", WHITE + "Preview exactly how players will see", WHITE + "and interact with this menu.", "", AQUA + "⚡ " + WHITE + "Click: " + AQUA + "Open runtime preview").tagDisplayItem(plugin).build();
      // Other sizes use offset 6 for the preview button, so the same slot holds a different button
      // depending on menu size.
      inventory.setItem(controlBarStart + CONTROL_PAGE_SLOT_OFFSET, previewBtn);
    }

    // Slot 7: Live Player Simulation
    ItemStack simBtn = ItemBuilder.of(Material.SPYGLASS).name(GOLD + "<bold>LIVE PLAYER SIMULATION</bold>").lore(GRAY + "Description", "", WHITE + "Test your menu in real-time as a player.", WHITE + "Evaluates PAPI placeholders and requirements live.", "", GOLD + "⚡ " + WHITE + "Click: " + GOLD + "Enter sandbox simulation").tagDisplayItem(plugin).build();
    inventory.setItem(controlBarStart + CONTROL_SIMULATION_SLOT_OFFSET, simBtn);

    // Slot 8: Discard
    ItemStack discardBtn = ItemBuilder.of(Material.RED_BED).name(RED + "<bold>DISCARD & CLOSE</bold>").lore(GRAY + "Description", "", WHITE + "Exit the editor without saving.", WHITE + "All unsaved changes will be discarded.", "", RED + "⚡ " + WHITE + "Click: " + RED + "Exit editor without saving").tagDisplayItem(plugin).build();
    inventory.setItem(controlBarStart + CONTROL_DISCARD_SLOT_OFFSET, discardBtn);

    player.openInventory(inventory);
  }

  /**
   * Creates the slot representation displayed in the editor grid, with
   * action counts and editor interaction hints appended to the lore.
   */
  private static ItemStack createEditorDisplayItem(@NotNull aMenusPlugin plugin, @NotNull MenuItemData data, int slot) {
    // Render actual item as base
    ItemStack base = data.renderItem(plugin, null);
    // The item is first rendered from its data, with null as the second argument, and the builder
    // starts from that stack.
    ItemBuilder builder = ItemBuilder.of(base);

    // The item's own lore comes first, followed by one blank spacer; null and empty lore both skip
    // the spacer, so the hints then start on the first line.
    List<String> combinedLore = new ArrayList<>();
    if (data.getLore() != null && !data.getLore().isEmpty()) {
      combinedLore.addAll(data.getLore());
      combinedLore.add("");
    }

    // This is the real menu slot passed in, which differs from the display slot on page 1.
    combinedLore.add(GRAY + "Slot: " + GOLD + slot);

    // Only left and right action counts are listed here; shift and middle counts appear in the
    // click type selector.
    int leftActionsCount = data.getLeftClickActions().size();
    int rightActionsCount = data.getRightClickActions().size();

    combinedLore.add(OK + "⚡ " + WHITE + "Left Actions: " + GOLD + leftActionsCount);
    combinedLore.add(AQUA + "⚡ " + WHITE + "Right Actions: " + GOLD + rightActionsCount);
    combinedLore.add("");
    // Left and right clicks carry the same hint, and shift-click is labelled as clearing the slot.
    combinedLore.add(AQUA + "Left-Click: " + WHITE + "Slot Options");
    combinedLore.add(AQUA + "Right-Click: " + WHITE + "Slot Options");
    combinedLore.add(RED + "Shift-Click: " + WHITE + "Clear Slot");

    // The combined list becomes the lore of the rendered item before it is tagged and built.
    builder.lore(combinedLore);
    builder.tagDisplayItem(plugin);
    return builder.build();
  }
}
