package dev.synevia.amenus.gui.holder;

import org.bukkit.inventory.InventoryHolder;

/**
 * Marker interface for aMenus inventory holders.
 */
public interface MenuHolder extends InventoryHolder {}
