/*
 * Stand-in for Paper's org.bukkit.inventory.InventoryView: the top inventory a player looks at
 * above their own, addressed by raw slots that count the top inventory first.
 */
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface InventoryView {

    @NotNull
    Inventory getTopInventory();

    @NotNull
    Inventory getBottomInventory();

    @NotNull
    HumanEntity getPlayer();

    @Nullable
    ItemStack getItem(int rawSlot);
}
