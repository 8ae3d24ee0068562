/*
 * Part of the stand-in server (not Paper): an open inventory above the player's own. Raw slots
 * count the top inventory first, then the 27 storage slots, then the hotbar, as a server does.
 */
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class View implements InventoryView {

    private final HumanEntity player;
    private final Inventory top;
    private final Inventory bottom;

    View(@NotNull HumanEntity player, @NotNull Inventory top, @NotNull Inventory bottom) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    @NotNull
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    @NotNull
    public Inventory getBottomInventory() {
        return bottom;
    }

    @Override
    @NotNull
    public HumanEntity getPlayer() {
        return player;
    }

    /**
     * The number of raw slots, top and bottom together.
     */
    int countSlots() {
        return top.getSize() + PlayerInv.STORAGE_SLOTS;
    }

    /**
     * The player-inventory slot behind a raw slot below the top inventory.
     */
    static int bottomSlot(int rawSlot, int topSize) {
        int offset = rawSlot - topSize;
        return offset < 27 ? offset + 9 : offset - 27;
    }

    /**
     * The raw slot that shows a player-inventory slot (0-35) under a top inventory of this size.
     */
    static int rawSlotOf(int playerSlot, int topSize) {
        return playerSlot < 9 ? topSize + 27 + playerSlot : topSize + playerSlot - 9;
    }

    @Override
    @Nullable
    public ItemStack getItem(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < top.getSize() ? top.getItem(rawSlot) : bottom.getItem(bottomSlot(rawSlot, top.getSize()));
    }
}
