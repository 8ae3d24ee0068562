/*
 * Stand-in for Oraxen's io.th0rgal.oraxen.api.OraxenItems: the Oraxen items registered on the
 * stand-in console. A stack that build() makes carries its id in its persistent data.
 */
package io.th0rgal.oraxen.api;

import org.bukkit.inventory.ItemStack;

import standin.HookedPlugins;

public final class OraxenItems {

    private OraxenItems() {
    }

    /**
     * Null for an id nobody registered.
     */
    public static HookedPlugins.CustomItem getItemById(String id) {
        return HookedPlugins.current().getCustomItem("oraxen", id);
    }

    /**
     * Null for a stack this stand-in did not make.
     */
    public static String getIdByItem(ItemStack item) {
        return HookedPlugins.customItemId("oraxen", item);
    }
}
