package dev.synevia.amenus.editor;

import dev.synevia.amenus.data.MenuData;
import dev.synevia.amenus.data.MenuItemData;

import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-player editor state. Edits go to a clone of the menu, so originalMenu stays as loaded while
 * the session lasts.
 */
public class EditorSession {

    private final UUID playerUuid;
    private final MenuData originalMenu;
    private final MenuData workingCopy;
    /**
     * Snapshot of the menu's load timestamp taken when the session starts; it never changes
     * afterwards.
     */
    private final long fileLastModifiedAtOpen;

    // Transient states
    private int activeSlot = -1;
    private MenuItemData clipboardItem = null;

    // Collision detection flags
    private boolean conflictWarned = false;
    private long conflictWarnedTime = 0;

    public EditorSession(@NotNull UUID playerUuid, @NotNull MenuData originalMenu) {
        this.playerUuid = Objects.requireNonNull(playerUuid, "Player UUID cannot be null");
        this.originalMenu = Objects.requireNonNull(originalMenu, "Original menu cannot be null");
        // All setItem and clearSlot calls below write to this clone, never to originalMenu.
        this.workingCopy = originalMenu.clone();
        this.fileLastModifiedAtOpen = originalMenu.getLastLoadedTimestamp();
    }

    @NotNull
    public UUID getPlayerUuid() {
        return playerUuid;
    }

    @NotNull
    public MenuData getOriginalMenu() {
        return originalMenu;
    }

    @NotNull
    public MenuData getWorkingCopy() {
        return workingCopy;
    }

    public long getFileLastModifiedAtOpen() {
        return fileLastModifiedAtOpen;
    }

    public int getActiveSlot() {
        return activeSlot;
    }

    public void setActiveSlot(int activeSlot) {
        this.activeSlot = activeSlot;
    }

    @Nullable
    public MenuItemData getClipboardItem() {
        return clipboardItem;
    }

    public void setClipboardItem(@Nullable MenuItemData clipboardItem) {
        // The clipboard holds its own clone, not the caller's object, so later edits to the source
        // item do not change what is stored.
        this.clipboardItem = clipboardItem != null ? clipboardItem.clone() : null;
    }

    public boolean isConflictWarned() {
        // The flag expires only when this getter runs, because no timer clears it. After more than
        // 10000 ms since triggerConflictWarning, the next call returns false and a repeat attempt
        // warns again.
        if (conflictWarned && System.currentTimeMillis() - conflictWarnedTime > 10000) {
            conflictWarned = false; // Reset after 10 seconds
        }
        return conflictWarned;
    }

    public void triggerConflictWarning() {
        this.conflictWarned = true;
        this.conflictWarnedTime = System.currentTimeMillis();
    }

    public void resetConflictWarning() {
        this.conflictWarned = false;
        this.conflictWarnedTime = 0L;
    }

    /**
     * Retrieves an item from the working copy.
     */
    @Nullable
    public MenuItemData getItem(int slot) {
        return workingCopy.getItem(slot);
    }

    /**
     * Sets an item in the grid view working copy.
     */
    public void setItem(int slot, @Nullable MenuItemData item) {
        workingCopy.setItem(slot, item);
    }

    /**
     * Clears a slot in the working copy.
     */
    public void clearSlot(int slot) {
        workingCopy.clearSlot(slot);
    }

    /**
     * Finds the next available empty slot starting from a slot index.
     * 
     * @param startFrom Slot index to start search from.
     * @return First empty slot, or -1 if no empty slots are available.
     */
    public int findNextEmptySlot(int startFrom) {
        // The search wraps around and never returns startFrom itself. A slot counts as empty when
        // getSlots() has no key for it. Example: size 9 and startFrom 7 check slot 8, then slots 0
        // to 6. With startFrom -1 the first loop covers every slot and the second loop is skipped.
        for (int i = startFrom + 1; i < workingCopy.getSize(); i++) {
            if (!workingCopy.getSlots().containsKey(i)) {
                return i;
            }
        }
        // Loop from start of menu
        for (int i = 0; i < startFrom; i++) {
            if (!workingCopy.getSlots().containsKey(i)) {
                return i;
            }
        }
        return -1;
    }
}
