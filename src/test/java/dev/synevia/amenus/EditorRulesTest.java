/*
 * Pins down editor rules that hinge on exact numbers: where a duplicate lands in a nearly full
 * menu, how long a save-conflict warning holds, how resizing steps, and the slot layout each
 * preset produces. The first three tests load the small MENU fixture through the editor as an op
 * admin; the preset test calls `TemplateManager.applyPreset` on a fresh 27-slot menu per preset
 * type.
 */
package dev.synevia.amenus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.synevia.amenus.data.MenuData;
import dev.synevia.amenus.data.MenuItemData;
import dev.synevia.amenus.editor.EditorSession;
import dev.synevia.amenus.gui.holder.ContextMenuHolder;
import dev.synevia.amenus.gui.holder.EditorHolder;
import dev.synevia.amenus.templates.TemplateManager;
import dev.synevia.amenus.templates.TemplateManager.PresetType;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class EditorRulesTest extends ServerTest {

    /**
     * Nine slots with items in 0, 5 and 7, leaving 1–4, 6 and 8 empty.
     */
    private static final String MENU = """
            title: Mine
            size: 9
            slots:
              '0': {material: DIAMOND}
              '5': {material: DIAMOND}
              '7': {material: EMERALD}
            """;

    @Test
    void duplicateGoesToTheNextEmptySlotWrappingAroundUntilFull() throws Exception {
        test.writeMenu("mine", MENU);
        StandInPlayer admin = test.join("Admin", "op");
        test.run("Admin /amenus edit mine");
        List<String> slots = new ArrayList<>();
        // Each round duplicates slot 7's item; the search starts after 7 and wraps, giving 8, 1,
        // 2, 3, 4, skipping 5, then 6, and the seventh round finds none.
        for (int i = 0; i < 7; i++) {
            test.run("Admin click 7", "Admin click 39");
            String message = TestServer.last(admin.getMessages());
            // "Item duplicated to slot #" is 25 characters, so index 25 is the single-digit slot
            // number in a 9-slot menu.
            slots.add(message.startsWith("Item duplicated to slot #") ? message.substring(25, 26) : message);
        }
        assertEquals(List.of("8", "1", "2", "3", "4", "6", "No empty slots available!"), slots);
        // The failure plays ENTITY_VILLAGER_NO; recorded sounds start with their name followed by
        // a space.
        assertEquals("ENTITY_VILLAGER_NO", TestServer.last(admin.getSounds()).split(" ")[0]);
        EditorSession session = ((ContextMenuHolder) admin.getOpenInventory().getTopInventory().getHolder()).getSession();
        session.clearSlot(7);
        // With slot 7 cleared it is the only empty slot, yet the result is -1, so the start slot
        // itself is never chosen.
        assertEquals(-1, session.findNextEmptySlot(7));
    }

    @Test
    void saveConflictWarningExpiresAfterTenSeconds() throws Exception {
        test.writeMenu("mine", MENU);
        StandInPlayer admin = test.join("Admin", "op");
        test.run("Admin /amenus edit mine");
        EditorSession session = ((EditorHolder) admin.getOpenInventory().getTopInventory().getHolder()).getSession();
        // Rewrites the file and dates it 5 s ahead, so it reads as changed on disk since the
        // editor loaded it.
        Files.writeString(test.menuFile("mine").toPath(), "title: Theirs\nsize: 9\n");
        test.menuFile("mine").setLastModified(System.currentTimeMillis() + 5000);
        String warning = "Warning: Menu was modified on disk! Click Save again within 10s to force overwrite.";

        test.run("Admin click 9");
        assertEquals(warning, TestServer.last(admin.getMessages()));
        // Moves the warning time back 10,001 ms, just past the 10 s window, so the next save warns
        // again and the disk keeps "Theirs".
        Field time = EditorSession.class.getDeclaredField("conflictWarnedTime");
        time.setAccessible(true);
        time.setLong(session, time.getLong(session) - 10_001);
        test.run("Admin click 9");
        assertEquals(warning, TestServer.last(admin.getMessages()));
        assertEquals("Theirs", test.savedMenu("mine").getString("title"));

        // A third save within the fresh window overwrites the file with the editor's copy.
        test.run("Admin click 9");
        assertEquals("Menu 'mine' saved successfully!", TestServer.last(admin.getMessages()));
        assertEquals("Mine", test.savedMenu("mine").getString("title"));
    }

    @Test
    void editorResizeStepsOneRowEachWay() throws Exception {
        test.writeMenu("mine", MENU.replace("size: 9", "size: 18"));
        StandInPlayer admin = test.join("Admin", "op");
        // The right-click drops one row and each of the next two clicks adds one: 18 to 9, 18,
        // then 27, which the save records.
        test.run("Admin /amenus edit mine", "Admin click 21 RIGHT", "Admin click 12", "Admin click 21", "Admin click 27");
        assertEquals("Menu 'mine' saved successfully!", TestServer.last(admin.getMessages()));
        assertEquals(27, test.savedMenu("mine").getInt("size"));
    }

    @Test
    void presetsShapeA27SlotMenu() {
        // Indexed in parallel with `codes`: P and S are the primary and secondary panes, then E,
        // D, B, K, L, G, R, g, b.
        List<Material> materials = List.of(Material.ORANGE_STAINED_GLASS_PANE, Material.WHITE_STAINED_GLASS_PANE,
                Material.EMERALD, Material.DIAMOND, Material.BARRIER, Material.BOOK, Material.LIME_STAINED_GLASS_PANE,
                Material.GOLD_INGOT, Material.RED_STAINED_GLASS_PANE, Material.GRASS_BLOCK, Material.BEACON);
        String codes = "PSEDBKLGRgb";
        Map<PresetType, String> expected = Map.of(
                PresetType.OUTER_BORDER, "PPPPPPPPP" + "P...D...P" + "PPPPPPPPP",
                PresetType.TOP_BOTTOM, "PPPPPPPPP" + "....D...." + "PPPPPPPPP",
                PresetType.SIDE_COLUMNS, "P.......P" + "P...D...P" + "P.......P",
                PresetType.CHECKERBOARD, "ESPSPSPSP" + "SPSPDPSPS" + "PSPSPSPSP",
                PresetType.FILL_EMPTY, "EPPPPPPPP" + "PPPPDPPPP" + "PPPPPPPPP",
                PresetType.CLEAR_BORDER, "........." + "....D...." + ".........",
                PresetType.ARCHETYPE_SHOP, "PPPPPPPPP" + "P...D...P" + "BPPPKPPPP",
                PresetType.ARCHETYPE_CONFIRM, "PPPPPPPPP" + "PLLPGPRRP" + "PPPPPPPPP",
                PresetType.ARCHETYPE_SERVER_SELECTOR, "PPPPPPPPP" + "P..gDb..P" + "PPPPPPPPP");
        Map<PresetType, MenuData> menus = new HashMap<>();
        for (PresetType preset : PresetType.values()) {
            // Seeds EMERALD at 0 and DIAMOND at 13 to show which presets overwrite items: all keep
            // the centre, while only CHECKERBOARD and FILL_EMPTY keep slot 0.
            MenuData menu = new MenuData("t", "t", 27);
            menu.setItem(0, new MenuItemData(Material.EMERALD));
            menu.setItem(13, new MenuItemData(Material.DIAMOND));
            TemplateManager.applyPreset(menu, preset, materials.get(0), materials.get(1));
            StringBuilder layout = new StringBuilder();
            for (int slot = 0; slot < 27; slot++) {
                MenuItemData item = menu.getItem(slot);
                // Empty slots print '.', others the code of their material.
                layout.append(item == null ? '.' : codes.charAt(materials.indexOf(item.getMaterial())));
            }
            assertEquals(expected.get(preset), layout.toString(), preset.name());
            menus.put(preset, menu);
        }
        String close = "[CLOSE_MENU, SOUND:UI_BUTTON_CLICK]";
        // Shop slot 18 is the BARRIER; confirm slots 10 and 11 are LIME, 15 and 16 RED; selector
        // slots 12 and 14 are GRASS_BLOCK and BEACON.
        assertEquals(close, actions(menus.get(PresetType.ARCHETYPE_SHOP), 18));
        MenuData confirm = menus.get(PresetType.ARCHETYPE_CONFIRM);
        for (int slot : new int[] {10, 11}) {
            assertEquals("[SOUND:ENTITY_PLAYER_LEVELUP]", actions(confirm, slot));
            assertEquals(close, actions(confirm, slot + 5));
        }
        MenuData selector = menus.get(PresetType.ARCHETYPE_SERVER_SELECTOR);
        assertEquals("[SERVER_CONNECT:survival, SOUND:ENTITY_ENDERMAN_TELEPORT]", actions(selector, 12));
        assertEquals("[SERVER_CONNECT:lobby, SOUND:ENTITY_ENDERMAN_TELEPORT]", actions(selector, 14));
    }

    /**
     * Renders the slot's left-click actions with List.toString, e.g. "[CLOSE_MENU,
     * SOUND:UI_BUTTON_CLICK]".
     */
    private static String actions(MenuData menu, int slot) {
        return menu.getItem(slot).getLeftClickActions().toString();
    }
}
