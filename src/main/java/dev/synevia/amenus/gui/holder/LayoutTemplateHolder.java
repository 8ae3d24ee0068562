/*
 * Holds the editor session for a layout template inventory together with two pane materials picked
 * by the user. The materials stay mutable while the inventory is open, so a selection can change
 * without building a new holder.
 */
package dev.synevia.amenus.gui.holder;

import dev.synevia.amenus.editor.EditorSession;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

public class LayoutTemplateHolder implements MenuHolder {
    private final EditorSession session;
    /**
     * Starts as gray and black stained glass panes; the setters store any value passed to them,
     * with no check.
     */
    private Material selectedPrimary = Material.GRAY_STAINED_GLASS_PANE;
    private Material selectedSecondary = Material.BLACK_STAINED_GLASS_PANE;
    private Inventory inventory;

    public LayoutTemplateHolder(@NotNull EditorSession session) {
        this.session = session;
    }

    @NotNull public EditorSession getSession() { return session; }
    public Material getSelectedPrimary() { return selectedPrimary; }
    public void setSelectedPrimary(Material primary) { this.selectedPrimary = primary; }
    public Material getSelectedSecondary() { return selectedSecondary; }
    public void setSelectedSecondary(Material secondary) { this.selectedSecondary = secondary; }

    public void setInventory(@NotNull Inventory inventory) { this.inventory = inventory; }

    @Override
    @NotNull public Inventory getInventory() { return inventory; }
}
