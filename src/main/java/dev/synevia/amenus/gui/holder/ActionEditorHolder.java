/*
 * Carries the editor session, the menu slot, its item data and a click type for the action-editor
 * inventory, so that click handling can read back from the holder what is being edited. These four
 * values are fixed at construction, and the inventory is attached afterwards through setInventory.
 */
package dev.synevia.amenus.gui.holder;

import dev.synevia.amenus.data.MenuItemData;
import dev.synevia.amenus.editor.EditorSession;

import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

/**
 * A {@link MenuHolder} used for the action editor GUI.
 * Stores which slot and item are being edited.
 */
public class ActionEditorHolder implements MenuHolder {

    private final EditorSession session;
    private final int           slot;
    private final MenuItemData  itemData;
    private final int           clickType;
    /**
     * Null until setInventory is called; getInventory returns this field as it is.
     */
    private       Inventory     inventory;

    public ActionEditorHolder(@NotNull EditorSession session, int slot,
                              @NotNull MenuItemData itemData, int clickType) {
        this.session  = session;
        this.slot     = slot;
        this.itemData = itemData;
        this.clickType = clickType;
    }

    @NotNull public EditorSession getSession()  { return session; }
    public int                    getSlot()     { return slot; }
    @NotNull public MenuItemData  getItemData() { return itemData; }
    public int                    getClickType() { return clickType; }

    public void setInventory(@NotNull Inventory inventory) { this.inventory = inventory; }

    @Override
    @NotNull public Inventory getInventory() { return inventory; }
}
