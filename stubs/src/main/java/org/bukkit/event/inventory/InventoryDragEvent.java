/*
 * Stand-in for Paper's org.bukkit.event.inventory.InventoryDragEvent.
 */
package org.bukkit.event.inventory;

import java.util.Collections;
import java.util.Set;

import org.bukkit.inventory.InventoryView;
import org.jetbrains.annotations.NotNull;

public class InventoryDragEvent extends InventoryInteractEvent {

    private final Set<Integer> rawSlots;

    public InventoryDragEvent(@NotNull InventoryView view, @NotNull Set<Integer> rawSlots) {
        super(view);
        this.rawSlots = Collections.unmodifiableSet(rawSlots);
    }

    @NotNull
    public Set<Integer> getRawSlots() {
        return rawSlots;
    }
}
