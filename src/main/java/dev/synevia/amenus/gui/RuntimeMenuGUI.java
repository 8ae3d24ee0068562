/*
 * Opens a configured menu for a player as a live inventory sized and titled from the menu data. It
 * places each rendered slot item and starts the menu's animations. It then runs the menu's open
 * actions in that order.
 */
package dev.synevia.amenus.gui;

import dev.synevia.amenus.aMenusPlugin;
import dev.synevia.amenus.data.MenuData;
import dev.synevia.amenus.data.MenuItemData;
import dev.synevia.amenus.gui.holder.RuntimeMenuHolder;
import dev.synevia.amenus.util.MessageUtil;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

public class RuntimeMenuGUI {

    /**
     * The title is parsed with the player, so the title can be resolved per viewer, unlike the
     * editor title.
     */
    public static void open(@NotNull aMenusPlugin plugin, @NotNull Player player, @NotNull MenuData menuData) {
        int size = menuData.getSize();
        RuntimeMenuHolder holder = new RuntimeMenuHolder(menuData);
        Inventory inventory = Bukkit.createInventory(holder, size, MessageUtil.parse(player, menuData.getTitle()));
        holder.setInventory(inventory);

        for (Map.Entry<Integer, MenuItemData> entry : menuData.getSlots().entrySet()) {
            int slot = entry.getKey();
            // Slot keys failing isValidSlot are skipped rather than passed to setItem, so a stored
            // key outside the inventory size does not break opening.
            if (menuData.isValidSlot(slot)) {
                inventory.setItem(slot, entry.getValue().renderItem(plugin, player));
            }
        }

        player.openInventory(inventory);
        // Animation starts after the inventory is open and populated, since it is given the live
        // inventory that already holds the rendered items.
        plugin.getAnimationManager().startAnimation(player, menuData, inventory);

        // Open actions run last and only when the list is non-empty, after the player already sees
        // the menu.
        if (!menuData.getOpenActions().isEmpty()) {
            plugin.getActionExecutor().executeActions(player, menuData.getOpenActions());
        }
    }
}
