/*
 * Pairs the editor session with the menu data being simulated for a preview inventory, so handlers
 * of that inventory can reach both the editing context and the menu shown; both references are
 * final.
 */
package dev.synevia.amenus.gui.holder;

import dev.synevia.amenus.data.MenuData;
import dev.synevia.amenus.editor.EditorSession;

import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

/**
 * {@link MenuHolder} for the simulation preview GUI.
 *
 * Holds both the {@link EditorSession} and the {@link MenuData} being simulated.
 */
public class SimulationPreviewHolder implements MenuHolder {
    private final EditorSession session;
    private final MenuData      menuData;
    /**
     * Unset until setInventory is called, so getInventory returns null before then.
     */
    private       Inventory     inventory;

    public SimulationPreviewHolder(@NotNull EditorSession session,
                                   @NotNull MenuData menuData) {
        this.session  = session;
        this.menuData = menuData;
    }

    @NotNull public EditorSession getSession()  { return session; }
    @NotNull public MenuData      getMenuData() { return menuData; }

    public void setInventory(@NotNull Inventory inventory) { this.inventory = inventory; }

    @Override
    @NotNull public Inventory getInventory() { return inventory; }
}
