/*
 * Shows the editor session's working copy as a player would see it at runtime, with a
 * "[SIMULATION]" title prefix. Items are rendered for the viewing player and animations start
 * exactly as in a live menu. The holder keeps the session so the preview stays linked to the
 * editor, and a chat message explains how to leave. Unlike the live menu, no open actions are
 * executed here.
 */
package dev.synevia.amenus.gui;

import dev.synevia.amenus.aMenusPlugin;
import dev.synevia.amenus.data.MenuData;
import dev.synevia.amenus.data.MenuItemData;
import dev.synevia.amenus.editor.EditorSession;
import dev.synevia.amenus.gui.holder.SimulationPreviewHolder;
import dev.synevia.amenus.util.MessageUtil;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

public class SimulationPreviewGUI {

    public static void open(@NotNull aMenusPlugin plugin, @NotNull Player player, @NotNull EditorSession session) {
        // Uses the unsaved working copy, so edits appear in the preview before they are saved.
        MenuData menuData = session.getWorkingCopy();
        String rawTitle = "<#FFAA00>[SIMULATION] <#FFFFFF>" + menuData.getTitle();
        SimulationPreviewHolder holder = new SimulationPreviewHolder(session, menuData);
        Inventory inventory = Bukkit.createInventory(holder, menuData.getSize(), MessageUtil.parse(player, rawTitle));
        holder.setInventory(inventory);

        for (Map.Entry<Integer, MenuItemData> entry : menuData.getSlots().entrySet()) {
            int slot = entry.getKey();
            // Both invalid slot keys and null item entries are skipped, so a partially edited menu
            // still opens.
            if (menuData.isValidSlot(slot)) {
                MenuItemData itemData = entry.getValue();
                if (itemData != null) {
                    inventory.setItem(slot, itemData.renderItem(plugin, player));
                }
            }
        }

        player.openInventory(inventory);
        plugin.getAnimationManager().startAnimation(player, menuData, inventory);

        // Uses the configured prefix, or an empty one when the messages file has no "prefix"
        // entry.
        MessageUtil.sendPrefixed(player, plugin.getMessages().getString("prefix", ""), "<#FFAA00>Entered Live Player Simulation Mode. Press ESC or close inventory to return to editor.");
    }
}
