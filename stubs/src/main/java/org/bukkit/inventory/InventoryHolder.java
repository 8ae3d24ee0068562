/*
 * Stand-in for Paper's org.bukkit.inventory.InventoryHolder: whatever an inventory belongs to.
 */
package org.bukkit.inventory;

import org.jetbrains.annotations.NotNull;

public interface InventoryHolder {

    @NotNull
    Inventory getInventory();
}
