/*
 * Stand-in for Paper's org.bukkit.entity.HumanEntity: an entity with an inventory and an open view.
 */
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HumanEntity extends Entity, InventoryHolder {

    @NotNull
    PlayerInventory getInventory();

    /**
     * Never null: with no inventory open this is the player's own crafting view.
     */
    @NotNull
    InventoryView getOpenInventory();

    @Nullable
    InventoryView openInventory(@NotNull Inventory inventory);

    void closeInventory();
}
