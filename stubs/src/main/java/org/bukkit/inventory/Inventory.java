/*
 * Stand-in for Paper's org.bukkit.inventory.Inventory: numbered slots of item stacks.
 */
package org.bukkit.inventory;

import org.jetbrains.annotations.Nullable;

public interface Inventory {

    int getSize();

    @Nullable
    ItemStack getItem(int index);

    /**
     * A null or AIR stack empties the slot.
     */
    void setItem(int index, @Nullable ItemStack item);

    /**
     * A copy of the slots, with null for each empty one.
     */
    @Nullable ItemStack[] getContents();

    @Nullable
    InventoryHolder getHolder();
}
