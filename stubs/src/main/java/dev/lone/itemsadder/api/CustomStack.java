/*
 * Stand-in for ItemsAdder's dev.lone.itemsadder.api.CustomStack: the custom items registered on
 * the stand-in console. A stack it makes carries its id in its persistent data, so byItemStack
 * recognises it and its copies.
 */
package dev.lone.itemsadder.api;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

import standin.HookedPlugins;

public final class CustomStack {

    private static final NamespacedKey ID_KEY = new NamespacedKey("itemsadder", "id");

    private final String namespacedId;
    private final ItemStack template;

    private CustomStack(String namespacedId, ItemStack template) {
        this.namespacedId = namespacedId;
        this.template = template;
    }

    /**
     * Null for an id nobody registered.
     */
    public static CustomStack getInstance(String namespacedId) {
        ItemStack template = HookedPlugins.current().getCustomItem(namespacedId);
        return template == null ? null : new CustomStack(namespacedId, template);
    }

    /**
     * Null for a stack this stand-in did not make.
     */
    public static CustomStack byItemStack(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        String id = item.getItemMeta().getPersistentDataContainer().get(ID_KEY, PersistentDataType.STRING);
        return id == null ? null : getInstance(id);
    }

    /**
     * A new stack of this item, marked with its id.
     */
    public ItemStack getItemStack() {
        ItemStack stack = template.clone();
        ItemMeta meta = stack.getItemMeta();
        meta.getPersistentDataContainer().set(ID_KEY, PersistentDataType.STRING, namespacedId);
        stack.setItemMeta(meta);
        return stack;
    }

    public String getNamespacedID() {
        return namespacedId;
    }
}
