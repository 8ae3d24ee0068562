/*
 * Stand-in for Paper's org.bukkit.event.inventory.InventoryCloseEvent.
 */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.jetbrains.annotations.NotNull;

public class InventoryCloseEvent extends Event {

    private final InventoryView view;

    public InventoryCloseEvent(@NotNull InventoryView view) {
        this.view = view;
    }

    @NotNull
    public InventoryView getView() {
        return view;
    }

    /**
     * The top inventory of the view being closed.
     */
    @NotNull
    public Inventory getInventory() {
        return view.getTopInventory();
    }

    @NotNull
    public HumanEntity getPlayer() {
        return view.getPlayer();
    }
}
