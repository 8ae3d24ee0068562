package dev.synevia.amenus.gui.holder;

import dev.synevia.amenus.editor.EditorSession;

import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

/**
 * Holder for the main editor view. It carries the session and the page shown, with no slot or
 * item.
 */
public class EditorHolder implements MenuHolder {
    private final EditorSession session;
    /**
     * 0 shows menu slots 0-44; 1 shows slots 45-53 of a 54-slot menu in display slots 0-8.
     */
    private final int page;
    private Inventory inventory;

    public EditorHolder(@NotNull EditorSession session, int page) {
        this.session = session;
        this.page = page;
    }

    @NotNull
    public EditorSession getSession() {
        return session;
    }

    public int getPage() {
        return page;
    }

    /**
     * Set this right after the inventory is created.
     */
    public void setInventory(@NotNull Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    @NotNull
    public Inventory getInventory() {
        return inventory;
    }
}
