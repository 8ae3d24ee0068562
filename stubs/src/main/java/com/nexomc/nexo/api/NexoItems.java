/*
 * Stand-in for Nexo's com.nexomc.nexo.api.NexoItems: the Nexo items registered on the stand-in
 * console. A stack that build() makes carries its id in its persistent data.
 */
package com.nexomc.nexo.api;

import org.bukkit.inventory.ItemStack;

import standin.HookedPlugins;

public final class NexoItems {

    private NexoItems() {
    }

    /**
     * Null for an id nobody registered.
     */
    public static HookedPlugins.CustomItem itemFromId(String id) {
        return HookedPlugins.current().getCustomItem("nexo", id);
    }

    /**
     * Null for a stack this stand-in did not make.
     */
    public static String idFromItem(ItemStack item) {
        return HookedPlugins.customItemId("nexo", item);
    }
}
