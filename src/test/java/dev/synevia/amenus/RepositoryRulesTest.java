/*
 * Checks how menu files are loaded, saved and rejected. FULL sets every item field once with
 * non-default values and must come back unchanged after loading and saving. DEFAULTS holds a slot
 * set to default values, which must shrink on save. The other tests feed broken YAML, bad slot
 * keys and odd sizes, then read the log, the opened inventory or the menu list.
 */
package dev.synevia.amenus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.synevia.amenus.gui.holder.RuntimeMenuHolder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.Out;
import standin.StandInPlayer;

class RepositoryRulesTest extends ServerTest {

    /**
     * FULL nests a fallback inside a fallback and uses both requirement (dashed keys) and
     * view_requirement (underscored keys). Saving must therefore keep nested sections and each
     * key's spelling.
     */
    private static final String FULL = """
            title: <gold>Shop
            size: 27
            open-commands: [shop, store]
            open-actions: ['MESSAGE:Welcome {player}']
            close-actions: ['SOUND:UI_BUTTON_CLICK']
            slots:
              '0':
                material: PLAYER_HEAD
                amount: 3
                custom-item-id: shop:coin
                name: <aqua>Gem
                lore: [<gray>one, <gray>two]
                custom-model-data: 42
                glowing: true
                skull-owner: Notch
                skull-texture: dGV4dHVyZQ==
                requirement:
                  price: 2.5
                  coinsengine-currency: gems
                  coinsengine-cost: 3.5
                  playerpoints-cost: 7
                  permission: shop.buy
                  level: 5
                  required-item-material: DIAMOND
                  required-item-amount: 2
                  papi-condition: '%player_level% >= 5'
                  deduct-on-success: false
                  deny-sound: BLOCK_NOTE_BLOCK_BASS
                  deny-message: <red>No
                  close-on-deny: true
                view_requirement:
                  permission: shop.see
                  min_price: 1.5
                  min_level: 2
                  papi_condition: '%player_name% == Steve'
                fallback_item:
                  material: BARRIER
                  amount: 2
                  name: <red>Locked
                  fallback_item:
                    material: STONE
                animation:
                  interval: 5
                  frames:
                  - material: DIAMOND
                    amount: 2
                    name: <aqua>A
                    lore: [x]
                    custom-model-data: 3
                    glowing: true
                    skull-texture: abc
                  - material: EMERALD
                flags: [HIDE_ENCHANTS, HIDE_ATTRIBUTES]
                actions:
                  left_click: ['RUN_COMMAND:spawn', CLOSE_MENU]
                  right_click: ['RUN_COMMAND_CONSOLE:give {player} diamond', 'OPEN_MENU:other']
                  shift_click: ['MESSAGE:Hi', 'SOUND:ENTITY_PLAYER_LEVELUP', 'SERVER_CONNECT:lobby']
                  middle_click: ['VAULT_PURCHASE:100 give {player} diamond', 'COINS_ENGINE_PURCHASE:gems 5 say hi', 'PLAYER_POINTS_PURCHASE:10 say hi']
            """;

    /**
     * The indentation continues FULL's slots section when the two strings are joined.
     */
    private static final String DEFAULTS = """
              '1':
                material: DIAMOND
                amount: 1
                custom-model-data: 0
                glowing: false
                requirement:
                  permission: shop.buy
                  deduct-on-success: true
                  deny-sound: ENTITY_VILLAGER_NO
                  close-on-deny: false
                animation:
                  interval: 5
                  frames:
                  - material: EMERALD
            """;

    /**
     * Redirects Out's stream into a buffer only while the lines run. The finally block restores
     * System.out even if a line throws, so later output is not lost into the buffer.
     */
    private String log(String... lines) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Out.setStream(new PrintStream(out, true));
        try {
            test.run(lines);
        } finally {
            Out.setStream(System.out);
        }
        return out.toString();
    }

    @Test
    void everyItemDataSurvivesLoadAndSaveAndDefaultsStayOut() throws Exception {
        test.writeMenu("shop", FULL + DEFAULTS);
        // Each resize to the current size writes the file. The reload in between makes the second
        // write start from the parsed file, so load and save are tested together.
        test.run("/amenus resize shop 27", "/amenus reload", "/amenus resize shop 27");
        YamlConfiguration saved = test.savedMenu("shop");
        // Only material, the requirement section and its non-default permission remain in slot 1.
        // Amount 1, model 0, glowing false, deduct-on-success true, the ENTITY_VILLAGER_NO sound,
        // close-on-deny false and the one-frame animation are all left out.
        assertEquals(Set.of("material", "requirement", "requirement.permission"), saved.getConfigurationSection("slots.1").getKeys(true));
        saved.set("slots.1", null);
        // With slot 1 removed, the saved text must equal FULL re-serialised by the same YAML
        // library, so key order and layout must match too.
        assertEquals(YamlConfiguration.loadConfiguration(new StringReader(FULL)).saveToString(), saved.saveToString());
    }

    @Test
    void badSlotsUnknownMaterialsAndBrokenFilesDoNotStopTheRest() throws Exception {
        // The unparsable file is reported and skipped, and shop still loads after it.
        Files.writeString(test.menuFile("broken").toPath(), "title: [unclosed\n  size: :");
        // For size 9 the valid slots are 0 to 8. "x" is not a number, 9 and -1 are out of range,
        // and slot 4 names an unknown material.
        Files.writeString(test.menuFile("shop").toPath(), """
                size: 9
                slots:
                  x: {material: DIAMOND}
                  '9': {material: DIAMOND}
                  '-1': {material: DIAMOND}
                  '4': {material: NOT_A_THING}
                """);
        String log = log("/amenus reload");
        assertTrue(log.contains("Failed to parse menu file: broken.yml"), log);
        assertNull(test.plugin.getMenuRepository().getMenu("broken"));
        assertTrue(log.contains("Invalid slot key 'x' in menu 'shop'."), log);
        assertTrue(log.contains("Skipping out-of-bounds slot 9 in menu 'shop'."), log);
        assertTrue(log.contains("Skipping out-of-bounds slot -1 in menu 'shop'."), log);

        StandInPlayer admin = test.join("Admin", "op");
        test.run("Admin /amenus open shop");
        Inventory top = admin.getOpenInventory().getTopInventory();
        assertTrue(top.getHolder() instanceof RuntimeMenuHolder);
        ItemStack[] items = top.getContents();
        // Only slot 4 holds an item, because the invalid keys are skipped. An unknown material
        // renders as STONE rather than dropping the slot.
        for (int slot = 0; slot < 9; slot++) {
            assertEquals(slot == 4, items[slot] != null, "slot " + slot);
        }
        assertEquals("STONE", items[4].getType().name());
    }

    @Test
    void sizesRoundUpToRows() throws Exception {
        // Sizes round up to whole rows of 9, with at least one row and at most six: 0 becomes 9,
        // 10 becomes 18 and 100 becomes 54.
        Files.writeString(test.menuFile("a").toPath(), "size: 0\n");
        Files.writeString(test.menuFile("b").toPath(), "size: 10\n");
        Files.writeString(test.menuFile("c").toPath(), "size: 100\n");
        test.run("/amenus reload", "/amenus list");
        List<String> console = test.server.getConsoleSender().getMessages();
        assertTrue(console.containsAll(List.of("  • a - 9 slots", "  • b - 18 slots", "  • c - 54 slots")), console.toString());
    }
}
