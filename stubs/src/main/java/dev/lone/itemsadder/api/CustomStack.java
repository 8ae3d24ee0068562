/*
 * Stand-in for ItemsAdder's dev.lone.itemsadder.api.CustomStack: the custom items registered on
 * the stand-in console. A stack it makes carries its id in its persistent data, so byItemStack
 * recognises it and its copies.
 */
package dev.lone.itemsadder.api;

import org.bukkit.inventory.ItemStack;

import standin.HookedPlugins;

public final class CustomStack {

    private final HookedPlugins.CustomItem item;

    private CustomStack(HookedPlugins.CustomItem item) {
        this.item = item;
    }

    /**
     * Null for an id nobody registered.
     */
    public static CustomStack getInstance(String namespacedId) {
        HookedPlugins.CustomItem item = HookedPlugins.current().getCustomItem("itemsadder", namespacedId);
        return item == null ? null : new CustomStack(item);
    }

    /**
     * Null for a stack this stand-in did not make.
     */
    public static CustomStack byItemStack(ItemStack item) {
        String id = HookedPlugins.customItemId("itemsadder", item);
        return id == null ? null : getInstance(id);
    }

    /**
     * A new stack of this item, marked with its id.
     */
    public ItemStack getItemStack() {
        return item.build();
    }

    public String getNamespacedID() {
        return item.getId();
    }
}
