/*
 * Stand-in for Paper's org.bukkit.inventory.PlayerInventory: slots 0-8 are the hotbar, 9-35 the
 * storage, 36-39 armour and 40 the off hand.
 */
package org.bukkit.inventory;

import org.jetbrains.annotations.NotNull;

public interface PlayerInventory extends Inventory {

    /**
     * An AIR stack when the hand is empty, never null.
     */
    @NotNull
    ItemStack getItemInMainHand();
}
