/*
 * Applies named layout presets to a MenuData by treating its slots as rows of nine. applyPreset
 * reads the menu size once and derives the row count. It then switches on the PresetType. Simple
 * presets paint the perimeter, the top and bottom rows or the side columns with filler from
 * createFillerItem, fill only slots whose getItem returns null, or clear the perimeter. The three
 * archetypes first paint a frame or a full background and then overwrite chosen slots with buttons
 * that carry left-click actions. All changes go straight into the passed menu through setItem and
 * clearSlot.
 */
package dev.synevia.amenus.templates;

import dev.synevia.amenus.actions.ActionType;
import dev.synevia.amenus.actions.MenuAction;
import dev.synevia.amenus.data.MenuData;
import dev.synevia.amenus.data.MenuItemData;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;

/**
 * Utility manager that manages styling grid patterns and predefined archetypes.
 */
public class TemplateManager {

    /**
     * Each constant pairs a label and a description, and applyPreset has a case for every one of
     * the nine constants.
     */
    public enum PresetType {
        OUTER_BORDER("Outer Border", "Surrounds menu perimeter with decorative glass"),
        TOP_BOTTOM("Top & Bottom Row", "Fills header and footer rows"),
        SIDE_COLUMNS("Side Columns", "Fills leftmost and rightmost vertical columns"),
        CHECKERBOARD("Checkerboard", "Alternates two contrasting colors across empty slots"),
        FILL_EMPTY("Fill All Empty", "Fills all blank slots with background glass"),
        CLEAR_BORDER("Clear Border", "Clears perimeter items back to empty slots"),
        ARCHETYPE_SHOP("Shop Archetype", "Border with bottom navigation and category frame"),
        ARCHETYPE_CONFIRM("Confirm Dialog", "Green Confirm vs Red Cancel layout"),
        ARCHETYPE_SERVER_SELECTOR("Server Selector", "Hub layout with server node frames");

        private final String displayName;
        private final String description;

        PresetType(String displayName, String description) {
            this.displayName = displayName;
            this.description = description;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Slot math assumes the size is a multiple of nine. For example, size 27 gives rows 3, so row
     * indexes run 0 to 2, column indexes run 0 to 8, and the last row is rows - 1 = 2.
     */
    public static void applyPreset(@NotNull MenuData menu, @NotNull PresetType preset, @NotNull Material primaryMat, @NotNull Material secondaryMat) {
        int size = menu.getSize();
        int rows = size / 9;

        switch (preset) {
            case OUTER_BORDER:
                for (int slot = 0; slot < size; slot++) {
                    int row = slot / 9;
                    int col = slot % 9;
                    // Perimeter test: in a 27-slot menu, slot 9 (row 1, col 0) and slot 26 (row 2,
                    // col 8) match, while slot 13 (row 1, col 4) does not.
                    if (row == 0 || row == rows - 1 || col == 0 || col == 8) {
                        // This overwrites whatever already sits in the slot, and each slot gets
                        // its own filler instance.
                        menu.setItem(slot, createFillerItem(primaryMat));
                    }
                }
                break;

            case TOP_BOTTOM:
                for (int slot = 0; slot < size; slot++) {
                    int row = slot / 9;
                    if (row == 0 || row == rows - 1) {
                        menu.setItem(slot, createFillerItem(primaryMat));
                    }
                }
                break;

            case SIDE_COLUMNS:
                for (int slot = 0; slot < size; slot++) {
                    int col = slot % 9;
                    if (col == 0 || col == 8) {
                        menu.setItem(slot, createFillerItem(primaryMat));
                    }
                }
                break;

            case CHECKERBOARD:
                for (int slot = 0; slot < size; slot++) {
                    // Only empty slots are painted, so items placed earlier keep their positions
                    // and the pattern shows around them.
                    if (menu.getItem(slot) == null) {
                        int row = slot / 9;
                        int col = slot % 9;
                        // When row + col is even the slot gets primaryMat, otherwise secondaryMat.
                        // Slot 10 (row 1, col 1) gets primary and slot 11 gets secondary. Because
                        // nine is odd, this parity always equals the parity of the slot number
                        // itself.
                        Material mat = ((row + col) % 2 == 0) ? primaryMat : secondaryMat;
                        menu.setItem(slot, createFillerItem(mat));
                    }
                }
                break;

            case FILL_EMPTY:
                for (int slot = 0; slot < size; slot++) {
                    if (menu.getItem(slot) == null) {
                        menu.setItem(slot, createFillerItem(primaryMat));
                    }
                }
                break;

            case CLEAR_BORDER:
                for (int slot = 0; slot < size; slot++) {
                    int row = slot / 9;
                    int col = slot % 9;
                    if (row == 0 || row == rows - 1 || col == 0 || col == 8) {
                        // Uses the same perimeter test as OUTER_BORDER but clears the slot
                        // instead. Any item on the edge is removed, not just filler.
                        menu.clearSlot(slot);
                    }
                }
                break;

            case ARCHETYPE_SHOP: {
                for (int slot = 0; slot < size; slot++) {
                    int row = slot / 9;
                    int col = slot % 9;
                    if (row == 0 || row == rows - 1 || col == 0 || col == 8) {
                        menu.setItem(slot, createFillerItem(primaryMat));
                    }
                }
                // For a 6-row menu this is 45. The close button lands on 45, the bottom-left
                // corner, and the info book on 49, the bottom-centre column. Both replace filler
                // written by the loop above.
                int bottomRowStart = (rows - 1) * 9;
                MenuItemData backBtn = new MenuItemData(Material.BARRIER);
                backBtn.setName("<#F87171><bold>CLOSE MENU</bold>");
                backBtn.setLore(List.of("<#94A3B8>Click to close this shop window."));
                // Actions run in list order, so the close action is queued before the click sound.
                backBtn.getLeftClickActions().add(new MenuAction(ActionType.CLOSE_MENU, ""));
                backBtn.getLeftClickActions().add(new MenuAction(ActionType.SOUND, "UI_BUTTON_CLICK"));
                menu.setItem(bottomRowStart, backBtn);

                MenuItemData pageInfo = new MenuItemData(Material.BOOK);
                pageInfo.setName("<#38BDF8><bold>STORE INFORMATION</bold>");
                pageInfo.setLore(List.of(
                        "<#94A3B8>Welcome to our server shop!",
                        "",
                        "<#34D399>Balance: <#FBBF24>%vault_eco_balance_formatted%",
                        "<#94A3B8>Click items above to purchase."
                ));
                menu.setItem(bottomRowStart + 4, pageInfo);
                break;
            }

            case ARCHETYPE_CONFIRM: {
                for (int slot = 0; slot < size; slot++) {
                    // Every slot is overwritten unconditionally, so any existing content is wiped
                    // before the buttons are placed.
                    menu.setItem(slot, createFillerItem(primaryMat));
                }
                // Integer division picks the middle row. With rows 3 it is row 1 (start 9), giving
                // confirm on 10 and 11, summary on 13 and cancel on 15 and 16. With rows 6 it
                // picks row 3, the lower of the two middle rows.
                int centerRow = rows / 2;
                int centerStart = centerRow * 9;

                MenuItemData confirmBtn = new MenuItemData(Material.LIME_STAINED_GLASS_PANE);
                confirmBtn.setName("<#34D399><bold>CONFIRM PURCHASE</bold>");
                confirmBtn.setLore(List.of("<#94A3B8>Click to proceed with this transaction."));
                confirmBtn.getLeftClickActions().add(new MenuAction(ActionType.SOUND, "ENTITY_PLAYER_LEVELUP"));
                menu.setItem(centerStart + 1, confirmBtn);
                menu.setItem(centerStart + 2, confirmBtn.clone());

                MenuItemData summary = new MenuItemData(Material.GOLD_INGOT);
                summary.setName("<#FBBF24><bold>TRANSACTION SUMMARY</bold>");
                summary.setLore(List.of(
                        "<#94A3B8>Review details before confirming.",
                        "",
                        "<#94A3B8>Action: <#38BDF8>Purchase Item",
                        "<#94A3B8>Price: <#FBBF24>$100.00"
                ));
                menu.setItem(centerStart + 4, summary);

                MenuItemData cancelBtn = new MenuItemData(Material.RED_STAINED_GLASS_PANE);
                cancelBtn.setName("<#F87171><bold>CANCEL</bold>");
                cancelBtn.setLore(List.of("<#94A3B8>Click to abort and return."));
                cancelBtn.getLeftClickActions().add(new MenuAction(ActionType.CLOSE_MENU, ""));
                cancelBtn.getLeftClickActions().add(new MenuAction(ActionType.SOUND, "UI_BUTTON_CLICK"));
                menu.setItem(centerStart + 6, cancelBtn);
                menu.setItem(centerStart + 7, cancelBtn.clone());
                break;
            }

            case ARCHETYPE_SERVER_SELECTOR: {
                // The frame is painted first so the two server buttons placed afterwards replace
                // filler rather than being covered by it.
                for (int slot = 0; slot < size; slot++) {
                    int row = slot / 9;
                    int col = slot % 9;
                    if (row == 0 || row == rows - 1 || col == 0 || col == 8) {
                        menu.setItem(slot, createFillerItem(primaryMat));
                    }
                }
                MenuItemData survival = new MenuItemData(Material.GRASS_BLOCK);
                survival.setName("<#34D399><bold>SURVIVAL SMP</bold>");
                survival.setLore(List.of(
                        "<#94A3B8>Classic Survival with Economy.",
                        "",
                        "<#38BDF8>Players Online: <#34D399>%bungee_survival%",
                        "",
                        "<#34D399>► Click to connect!"
                ));
                // The server-connect action comes before the teleport sound in the list, and the
                // lobby button below uses the same order.
                survival.getLeftClickActions().add(new MenuAction(ActionType.SERVER_CONNECT, "survival"));
                survival.getLeftClickActions().add(new MenuAction(ActionType.SOUND, "ENTITY_ENDERMAN_TELEPORT"));

                MenuItemData hub = new MenuItemData(Material.BEACON);
                hub.setName("<#38BDF8><bold>MAIN LOBBY</bold>");
                hub.setLore(List.of(
                        "<#94A3B8>Return to the main server spawn.",
                        "",
                        "<#34D399>► Click to connect!"
                ));
                hub.getLeftClickActions().add(new MenuAction(ActionType.SERVER_CONNECT, "lobby"));
                hub.getLeftClickActions().add(new MenuAction(ActionType.SOUND, "ENTITY_ENDERMAN_TELEPORT"));

                // Despite its name, this holds the first slot index of the middle row, not a row
                // number. For rows 5 it is 2 * 9 = 18, putting survival on 21 and the lobby on 23,
                // columns 3 and 5.
                int centerRow = (rows / 2) * 9;
                menu.setItem(centerRow + 3, survival);
                menu.setItem(centerRow + 5, hub);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Builds a fresh item on each call, so slots never share one filler object. Its name is a
     * single dark-gray space, and its lore is set to an empty list.
     */
    private static MenuItemData createFillerItem(@NotNull Material mat) {
        MenuItemData item = new MenuItemData(mat);
        item.setName("<dark_gray> </dark_gray>");
        item.setLore(new ArrayList<>());
        return item;
    }
}
