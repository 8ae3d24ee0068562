package dev.synevia.amenus.gui.holder;

import dev.synevia.amenus.data.MenuData;

import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

/**
 * {@link MenuHolder} for runtime (player-facing) menus.
 * Holds a reference to the {@link MenuData} being shown.
 */
public class RuntimeMenuHolder implements MenuHolder {
    /**
     * Fixed at construction, so getMenuData always returns the menu this inventory was built from.
     */
    private final MenuData  menuData;
    private       Inventory inventory;

    public RuntimeMenuHolder(@NotNull MenuData menuData) {
        this.menuData = menuData;
    }

    @NotNull public MenuData getMenuData() { return menuData; }

    /**
     * Call this before getInventory is read.
     */
    public void setInventory(@NotNull Inventory inventory) { this.inventory = inventory; }

    @Override
    @NotNull public Inventory getInventory() { return inventory; }
}
