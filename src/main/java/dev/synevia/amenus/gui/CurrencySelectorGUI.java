/*
 * Builds and opens a 45-slot picker listing the currency names returned by the plugin's
 * CoinsEngine hook, one emerald per currency. The holder keeps the session, slot and item data
 * with the inventory. Gray panes cover every slot, currencies fill an inner 3-by-7 grid in list
 * order, a barrier marks an empty list, and an arrow at slot 40 offers the way back.
 */
package dev.synevia.amenus.gui;

import dev.synevia.amenus.aMenusPlugin;
import dev.synevia.amenus.data.MenuItemData;
import dev.synevia.amenus.editor.EditorSession;
import dev.synevia.amenus.gui.holder.CurrencySelectorHolder;
import dev.synevia.amenus.util.ItemBuilder;
import dev.synevia.amenus.util.MessageUtil;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Composes and opens the 45-slot currency selection menu.
 */
public class CurrencySelectorGUI {

  /**
   * Color tags put in front of item names and lore text.
   */
  private static final String GRAY = "<#A0AAB2>";
  private static final String WHITE = "<#FFFFFF>";
  private static final String AQUA = "<#00D2FF>";
  private static final String GOLD = "<#FFAA00>";
  private static final String OK = "<#00FF66>";

  /**
   * Centre of the bottom row, which spans slots 36 to 44.
   */
  public static final int SLOT_RETURN = 40;

  /**
   * Opens a 45-slot (5x9) dialog containing all available CoinsEngine currencies.
   */
  public static void open(@NotNull aMenusPlugin plugin, @NotNull Player player, @NotNull EditorSession session, int slot, @NotNull MenuItemData itemData) {
    String rawTitle = "<#1E293B><bold>SELECT CURRENCY</bold>";
    CurrencySelectorHolder holder = new CurrencySelectorHolder(session, slot, itemData);
    Inventory inventory = Bukkit.createInventory(holder, 45, MessageUtil.parse(rawTitle));
    holder.setInventory(inventory);

    // The order of this list sets the order of the buttons in the grid.
    List<String> currencies = plugin.getCoinsEngineHook().getAvailableCurrencies();

    // Filler background
    ItemStack filler = ItemBuilder.of(Material.GRAY_STAINED_GLASS_PANE).name("<#1E293B>---").tagDisplayItem(plugin).build();
    for (int i = 0; i < 45; i++) {
      inventory.setItem(i, filler);
    }

    // Inner content slots grid (3 rows of 7)
    int[] gridSlots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
    // The grid uses columns 1 to 7 of rows 1 to 3, leaving a pane border. The loop stops at
    // whichever ends first: with 25 currencies only the first 21 get buttons, and with 3 they land
    // in slots 10, 11 and 12.
    for (int i = 0; i < currencies.size() && i < gridSlots.length; i++) {
      String currencyName = currencies.get(i);
      // The name is upper-cased only for the title; the lore keeps the id exactly as returned.
      inventory.setItem(gridSlots[i], ItemBuilder.of(Material.EMERALD).name(OK + "<bold>" + currencyName.toUpperCase() + "</bold>").lore(GRAY + "Currency ID: " + GOLD + currencyName, "", AQUA + "⚡ Left-Click: " + WHITE + "Select this currency").tagDisplayItem(plugin).build());
    }

    // Slot 22 is the middle of the grid, and this branch runs only when the loop above placed
    // nothing.
    if (currencies.isEmpty()) {
      inventory.setItem(22, ItemBuilder.of(Material.BARRIER).name("<#FF3333><bold>NO CURRENCIES FOUND</bold>").lore(GRAY + "CoinsEngine is not running", GRAY + "or no currencies are loaded.").tagDisplayItem(plugin).build());
    }

    // Slot 40: Return
    inventory.setItem(SLOT_RETURN, ItemBuilder.of(Material.ARROW).name(WHITE + "<bold>← RETURN TO REQUIREMENTS</bold>").lore(GRAY + "Navigation", "", WHITE + "Cancel selection and go back.").tagDisplayItem(plugin).build());

    player.openInventory(inventory);
  }
}
