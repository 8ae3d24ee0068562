/*
 * Stand-in for Paper's org.bukkit.event.inventory.InventoryAction: what a click does to the items.
 */
package org.bukkit.event.inventory;

public enum InventoryAction {
    NOTHING,
    PICKUP_ALL,
    PICKUP_HALF,
    PLACE_ALL,
    MOVE_TO_OTHER_INVENTORY,
    HOTBAR_MOVE_AND_READD,
    HOTBAR_SWAP,
    CLONE_STACK,
    COLLECT_TO_CURSOR,
    DROP_ONE_SLOT,
    DROP_ALL_SLOT,
    UNKNOWN
}
