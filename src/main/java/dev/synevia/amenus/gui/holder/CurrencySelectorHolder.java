/*
 * Records the editor session, slot and item data behind a currency selector inventory, so code
 * that receives the inventory's holder knows which item to update; only the inventory reference
 * can change after construction.
 */
package dev.synevia.amenus.gui.holder;

import dev.synevia.amenus.data.MenuItemData;
import dev.synevia.amenus.editor.EditorSession;

import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

public class CurrencySelectorHolder implements MenuHolder {
    private final EditorSession session;
    private final int slot;
    private final MenuItemData itemData;
    /**
     * Null before setInventory; getInventory hands back this field unchanged.
     */
    private Inventory inventory;

    public CurrencySelectorHolder(@NotNull EditorSession session, int slot, @NotNull MenuItemData itemData) {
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
