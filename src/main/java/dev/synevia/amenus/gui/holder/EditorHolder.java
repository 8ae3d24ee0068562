package dev.synevia.amenus.gui.holder;

import dev.synevia.amenus.editor.EditorSession;

import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

/**
 * Holder for the main editor view. It carries only the session, with no slot or item.
 */
public class EditorHolder implements MenuHolder {
    private final EditorSession session;
    private Inventory inventory;

    public EditorHolder(@NotNull EditorSession session) {
        this.session = session;
    }

    @NotNull
    public EditorSession getSession() {
        return session;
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
