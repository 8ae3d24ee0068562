/*
 * Keeps the state of a sound browser inventory: the editor session, target slot, click type, which
 * editing flow opened it and the category page currently shown. Unlike the other fields, the
 * category index can be changed in place through its setter.
 */
package dev.synevia.amenus.gui.holder;

import dev.synevia.amenus.data.MenuItemData;
import dev.synevia.amenus.editor.EditorSession;

import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

public class SoundBrowserHolder implements MenuHolder {

    /**
     * Names the editing flow that opened the browser; it is fixed at construction.
     */
    public enum Context {
        ACTION_ADD,
        REQUIREMENT_DENY
    }

    private final EditorSession session;
    private final int           slot;
    private final int           clickType;
    private final Context       context;
    /**
     * Starts at page 0, and the setter does not range-check it.
     */
    private       int           categoryIndex = 0;
    private       Inventory     inventory;

    public SoundBrowserHolder(@NotNull EditorSession session, int slot, int clickType, @NotNull Context context) {
        this.session   = session;
        this.slot      = slot;
        this.clickType = clickType;
        this.context   = context;
    }

    @NotNull public Context getContext() { return context; }

    @NotNull public EditorSession getSession()  { return session; }
    public int                    getSlot()     { return slot; }
    public MenuItemData           getItemData() {
        // Looks the item up in the session's working copy on every call rather than storing it; a
        // negative slot yields null without any lookup.
        return slot >= 0 ? session.getWorkingCopy().getItem(slot) : null;
    }
    public int                    getClickType() { return clickType; }
    public int                    getCategoryIndex() { return categoryIndex; }
    public void                   setCategoryIndex(int categoryIndex) { this.categoryIndex = categoryIndex; }

    public void setInventory(@NotNull Inventory inventory) { this.inventory = inventory; }

    @Override
    @NotNull public Inventory getInventory() { return inventory; }
}
