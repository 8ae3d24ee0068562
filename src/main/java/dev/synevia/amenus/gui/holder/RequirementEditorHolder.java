/*
 * Records the editor session, slot and item data for the requirement editor inventory. It
 * implements InventoryHolder directly rather than MenuHolder, so an instanceof MenuHolder check
 * does not match its inventories, and code that must recognise it has to test for this class
 * itself.
 */
package dev.synevia.amenus.gui.holder;

import dev.synevia.amenus.data.MenuItemData;
import dev.synevia.amenus.editor.EditorSession;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public class RequirementEditorHolder implements InventoryHolder {
    private final EditorSession session;
    private final int slot;
    private final MenuItemData itemData;
    /**
     * Null until setInventory is called.
     */
    private Inventory inventory;

    public RequirementEditorHolder(@NotNull EditorSession session, int slot, @NotNull MenuItemData itemData) {
        this.session = session;
        this.slot = slot;
        this.itemData = itemData;
    }

    public EditorSession getSession() { return session; }
    public int getSlot() { return slot; }
    public MenuItemData getItemData() { return itemData; }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    @NotNull
    public Inventory getInventory() {
        return inventory;
    }
}
