/*
 * Stand-in for Paper's org.bukkit.event.inventory.InventoryInteractEvent: a player acting on an
 * open view, cancelled exactly when its result is DENY.
 */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.jetbrains.annotations.NotNull;

public abstract class InventoryInteractEvent extends Event implements Cancellable {

    private final InventoryView view;
    private Result result = Result.DEFAULT;

    protected InventoryInteractEvent(@NotNull InventoryView view) {
        this.view = view;
    }

    @NotNull
    public InventoryView getView() {
        return view;
    }

    /**
     * The top inventory of the view.
     */
    @NotNull
    public Inventory getInventory() {
        return view.getTopInventory();
    }

    @NotNull
    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    public void setResult(@NotNull Result result) {
        this.result = result;
    }

    @NotNull
    public Result getResult() {
        return result;
    }

    @Override
    public boolean isCancelled() {
        return result == Result.DENY;
    }

    @Override
    public void setCancelled(boolean cancel) {
        result = cancel ? Result.DENY : Result.ALLOW;
    }
}
