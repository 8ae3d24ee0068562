/*
 * Part of the stand-in server (not Paper): a player's own 41 slots; the main hand is hotbar slot 0.
 */
package standin;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.NotNull;

public final class PlayerInv extends ChestInventory implements PlayerInventory {

    static final int HELD_SLOT = 0;
    static final int STORAGE_SLOTS = 36;

    PlayerInv(@NotNull Player owner) {
        super(owner, 41, Component.text(owner.getName()));
    }

    @Override
    @NotNull
    public ItemStack getItemInMainHand() {
        ItemStack held = getItem(HELD_SLOT);
        return held != null ? held : new ItemStack(Material.AIR);
    }

    /**
     * The first empty slot of the hotbar and storage, or -1 when they are full.
     */
    int firstEmpty() {
        for (int i = 0; i < STORAGE_SLOTS; i++) {
            if (slots[i] == null) {
                return i;
            }
        }
        return -1;
    }
}
