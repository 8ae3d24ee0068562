/*
 * Remembers, for a material selector inventory, the editor session, the menu slot that will
 * receive the chosen material and which category page is shown.
 */
package dev.synevia.amenus.gui.holder;

import dev.synevia.amenus.editor.EditorSession;

import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

public class MaterialSelectorHolder implements MenuHolder {

    private final EditorSession session;
    private final int           targetSlot;
    /**
     * Current material category page.
     */
    private final int           categoryIndex;
    /**
     * Null until setInventory is called.
     */
    private       Inventory     inventory;

    /**
     * Every field except the inventory is final, so showing another category page means building a
     * new holder with a different categoryIndex.
     */
    public MaterialSelectorHolder(@NotNull EditorSession session,
                                  int targetSlot,
                                  int categoryIndex) {
        this.session       = session;
        this.targetSlot    = targetSlot;
        this.categoryIndex = categoryIndex;
    }

    @NotNull public EditorSession getSession()       { return session; }
    public int                    getTargetSlot()    { return targetSlot; }
    public int                    getCategoryIndex() { return categoryIndex; }

    public void setInventory(@NotNull Inventory inventory) { this.inventory = inventory; }

    @Override
    @NotNull public Inventory getInventory() { return inventory; }
}
