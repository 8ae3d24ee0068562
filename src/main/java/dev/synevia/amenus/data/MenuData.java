/*
 * Mutable model of one menu: a lower-cased id, a title, a size in whole rows, a slot-to-item map,
 * a list of open commands, and lists of open and close actions. Size is always one of 9, 18, 27,
 * 36, 45 or 54. setSize drops items at slots the new size no longer covers, and setItem ignores
 * slots outside the current size. List getters recreate a null list, and list setters copy their
 * input. clone copies the lists and calls clone on each slot item; MenuAction elements stay
 * shared.
 */
package dev.synevia.amenus.data;

import dev.synevia.amenus.actions.MenuAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MenuData implements Cloneable {

    /**
     * Lower-cased once at construction and final afterwards.
     */
    private final String id;
    private String title;
    private int size;

    // Slot, ItemData
    private final Map<Integer, MenuItemData> slots;

    private List<String> openCommands;
    private List<MenuAction> openActions;
    private List<MenuAction> closeActions;

    /**
     * Set to the creation time; clone copies the original value explicitly.
     */
    private long lastLoadedTimestamp;

    public MenuData(@NotNull String id, @NotNull String title, int size) {
        this.id = Objects.requireNonNull(id, "Menu ID cannot be null").toLowerCase();
        this.title = Objects.requireNonNull(title, "Menu title cannot be null");
        this.size = normalizeSize(size);
        this.slots = new HashMap<>();
        this.openCommands = new ArrayList<>();
        this.openActions = new ArrayList<>();
        this.closeActions = new ArrayList<>();
        this.lastLoadedTimestamp = System.currentTimeMillis();
    }

    public String getId() {
        return id;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    public void setTitle(@NotNull String title) {
        this.title = Objects.requireNonNull(title, "Menu title cannot be null");
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        // Example: shrinking from 54 to setSize(20) normalizes to 27 and removes items in slots 27
        // to 53. Setting the same normalized size removes nothing.
        int normalized = normalizeSize(size);
        if (this.size != normalized) {
            this.size = normalized;
            // When size changes, remove items that fall out of bounds
            slots.keySet().removeIf(slot -> slot >= this.size);
        }
    }

    @NotNull
    public Map<Integer, MenuItemData> getSlots() {
        // Returns the live map, so writes through it bypass the isValidSlot check in setItem.
        return slots;
    }

    @Nullable
    public MenuItemData getItem(int slot) {
        return slots.get(slot);
    }

    public void setItem(int slot, @Nullable MenuItemData item) {
        // Out-of-range slots are ignored silently, and a null item clears the slot.
        if (isValidSlot(slot)) {
            if (item == null) {
                slots.remove(slot);
            } else {
                slots.put(slot, item);
            }
        }
    }

    public void clearSlot(int slot) {
        slots.remove(slot);
    }

    public boolean isValidSlot(int slot) {
        return slot >= 0 && slot < size;
    }

    public long getLastLoadedTimestamp() {
        return lastLoadedTimestamp;
    }

    public void setLastLoadedTimestamp(long lastLoadedTimestamp) {
        this.lastLoadedTimestamp = lastLoadedTimestamp;
    }

    @NotNull
    public List<String> getOpenCommands() {
        if (openCommands == null) {
            this.openCommands = new ArrayList<>();
        }
        return openCommands;
    }

    public void setOpenCommands(@Nullable List<String> commands) {
        // Copies without trimming or lower-casing; refreshCommands in DynamicCommandManager
        // normalizes each entry itself.
        this.openCommands = commands != null ? new ArrayList<>(commands) : new ArrayList<>();
    }

    public void addOpenCommand(@NotNull String command) {
        String normalized = command.trim().toLowerCase();
        // Duplicates are checked after normalizing. Example: adding "Shop" when "shop" is present
        // changes nothing.
        if (!normalized.isEmpty() && !getOpenCommands().contains(normalized)) {
            this.openCommands.add(normalized);
        }
    }

    public void removeOpenCommand(@NotNull String command) {
        // Removal matches the same normalized form that addOpenCommand stores.
        getOpenCommands().remove(command.trim().toLowerCase());
    }

    @NotNull
    public List<MenuAction> getOpenActions() {
        if (openActions == null) {
            this.openActions = new ArrayList<>();
        }
        return openActions;
    }

    public void setOpenActions(@Nullable List<MenuAction> openActions) {
        this.openActions = openActions != null ? new ArrayList<>(openActions) : new ArrayList<>();
    }

    @NotNull
    public List<MenuAction> getCloseActions() {
        if (closeActions == null) {
            this.closeActions = new ArrayList<>();
        }
        return closeActions;
    }

    public void setCloseActions(@Nullable List<MenuAction> closeActions) {
        this.closeActions = closeActions != null ? new ArrayList<>(closeActions) : new ArrayList<>();
    }

    public static int normalizeSize(int rawSize) {
        // Rounds up to the next multiple of nine. Example: 20 becomes 27, 0 or negative becomes 9,
        // and anything over 45, such as 100, becomes 54.
        if (rawSize <= 9) return 9;
        if (rawSize <= 18) return 18;
        if (rawSize <= 27) return 27;
        if (rawSize <= 36) return 36;
        if (rawSize <= 45) return 45;
        return 54;
    }

    @Override
    public MenuData clone() {
        // The constructor stamps the current time, so the original timestamp is copied back right
        // after.
        MenuData copy = new MenuData(this.id, this.title, this.size);
        copy.setLastLoadedTimestamp(this.lastLoadedTimestamp);
        copy.setOpenCommands(new ArrayList<>(this.getOpenCommands()));
        copy.setOpenActions(new ArrayList<>(this.getOpenActions()));
        copy.setCloseActions(new ArrayList<>(this.getCloseActions()));
        for (Map.Entry<Integer, MenuItemData> entry : this.slots.entrySet()) {
            // Each item is cloned and placed through setItem under the same size, so every
            // in-range slot is copied.
            copy.setItem(entry.getKey(), entry.getValue().clone());
        }
        return copy;
    }
}
