/*
 * Marks a context-menu inventory with the editor session, slot and item data it was opened for, so
 * handlers can recover them from the holder; these are final, while the inventory is attached
 * later via setInventory.
 */
package dev.synevia.amenus.gui.holder;

import dev.synevia.amenus.data.MenuItemData;
import dev.synevia.amenus.editor.EditorSession;

import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

public class ContextMenuHolder implements MenuHolder {
    private final EditorSession session;
    private final int slot;
    private final MenuItemData itemData;
    /**
     * getInventory returns null until setInventory has been called.
     */
    private Inventory inventory;

    public ContextMenuHolder(@NotNull EditorSession session, int slot, @NotNull MenuItemData itemData) {
        this.session = session;
        this.slot = slot;
        this.itemData = itemData;
    }

    @NotNull public EditorSession getSession() { return session; }
    public int getSlot() { return slot; }
    @NotNull public MenuItemData getItemData() { return itemData; }

    public void setInventory(@NotNull Inventory inventory) { this.inventory = inventory; }

    @Override
    @NotNull public Inventory getInventory() { return inventory; }
}
