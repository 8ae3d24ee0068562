/*
 * Part of the stand-in server (not Paper): an inventory made by Bukkit.createInventory, with the
 * title it was made with.
 */
package standin;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps a fixed-size slot array and the title it was made with; air stacks are stored as null.
 */
public class ChestInventory implements Inventory {

    private final InventoryHolder holder;
    private final Component title;
    protected final ItemStack[] slots;

    public ChestInventory(@Nullable InventoryHolder holder, int size, @NotNull Component title) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    @NotNull
    public Component getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    @Nullable
    public ItemStack getItem(int index) {
        return slots[index];
    }

    @Override
    public void setItem(int index, @Nullable ItemStack item) {
        slots[index] = item == null || item.getType() == Material.AIR ? null : item;
    }

    @Override
    @Nullable
    public ItemStack[] getContents() {
        return slots.clone();
    }

    @Override
    @Nullable
    public InventoryHolder getHolder() {
        return holder;
    }
}
