/*
 * Exercises the "/amenus import deluxemenus" console command. Each test writes menu YAML next to
 * the plugin's data folder, imports it, and reads the saved menu back key by key. The first test
 * maps one item definition onto every slot it names and converts each click-command tag into an
 * action string. The second covers where the source file is found, the optional target id, and a
 * file that is refused. ServerTest gives each test a fresh server, so menus saved in one test
 * never appear in the other.
 */
package dev.synevia.amenus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class ImporterRulesTest extends ServerTest {

    /**
     * Paths are taken relative to the parent of the plugin's data folder, so
     * "DeluxeMenus/warps.yml" names a sibling folder. Parent directories are created first because
     * Files.writeString does not create them.
     */
    private void write(String path, String yaml) throws Exception {
        File file = new File(test.dataFolder.getParentFile(), path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), yaml);
    }

    /**
     * Returns the last console line, or "" when there is none, so an assertion sees the reply of
     * the command just run.
     */
    private String console() {
        return TestServer.last(test.server.getConsoleSender().getMessages());
    }

    @Test
    void importReadsItemsSlotsAndEveryActionTag() throws Exception {
        // The slot list '1' plus the range '3-5' gives gem four slots (1, 3, 4, 5), and info adds
        // slot 22. That makes five saved slots from two item definitions.
        write("aMenus/imports/shop.yml", """
                menu_title: '&6Shop'
                open_command: [Shop, store]
                size: 27
                register_command: true
                items:
                  gem:
                    material: DIAMOND
                    slots: ['1', '3-5']
                    amount: 3
                    display_name: '&bGem'
                    lore: ['&7one', '&7two']
                    model_data: 7
                    priority: 1
                    click_commands:
                    - '[message] Hello!'
                    - '[player] spawn'
                    - '[console] give %player_name% diamond'
                    - '[openguimenu] other'
                    - '[sound] ENTITY_PLAYER_LEVELUP'
                    - '[connect] lobby'
                    - '[close]'
                    - '[broadcast] nope'
                    - 'no tag'
                    right_click_commands: ['[player] home']
                  info:
                    material: BOOK
                    slot: 22
                """);
        test.run("/amenus import deluxemenus shop");
        // The count in the message is slots after range expansion (1, 3, 4, 5 and 22), not the two
        // source items.
        assertEquals("Successfully imported menu 'shop' with 5 items!", console());
        YamlConfiguration saved = test.savedMenu("shop");
        assertEquals("&6Shop", saved.getString("title"));
        // Open commands are lower-cased on import, so "Shop" is saved as "shop".
        assertEquals(List.of("shop", "store"), saved.getStringList("open-commands"));
        assertEquals(Set.of("1", "3", "4", "5", "22"), saved.getConfigurationSection("slots").getKeys(false));
        // info sets only a material, so its saved slot holds no other keys and defaults are not
        // written out.
        assertEquals(Set.of("material"), saved.getConfigurationSection("slots.22").getKeys(false));
        // Each known tag becomes one action type, and "[close]" becomes CLOSE_MENU with no
        // argument. "[broadcast] nope" and the untagged line have no mapping and are dropped, so
        // nine input lines give seven actions.
        List<String> all = List.of("MESSAGE:Hello!", "RUN_COMMAND:spawn", "RUN_COMMAND_CONSOLE:give %player_name% diamond",
                "OPEN_MENU:other", "SOUND:ENTITY_PLAYER_LEVELUP", "SERVER_CONNECT:lobby", "CLOSE_MENU");
        for (String slot : List.of("1", "3", "4", "5")) {
            ConfigurationSection item = saved.getConfigurationSection("slots." + slot);
            assertEquals("DIAMOND", item.getString("material"));
            assertEquals(3, item.getInt("amount"));
            assertEquals("&bGem", item.getString("name"));
            assertEquals(List.of("&7one", "&7two"), item.getStringList("lore"));
            assertEquals(7, item.getInt("custom-model-data"));
            // click_commands fills left, shift and middle click alike, while right click gets only
            // right_click_commands.
            assertEquals(all, item.getStringList("actions.left_click"));
            assertEquals(all, item.getStringList("actions.shift_click"));
            assertEquals(all, item.getStringList("actions.middle_click"));
            assertEquals(List.of("RUN_COMMAND:home"), item.getStringList("actions.right_click"));
        }
    }

    @Test
    void openCommandStringTargetIdAndFilesThatAreNoMenu() throws Exception {
        // A file under DeluxeMenus/ is found by its bare name, and a plain-string open_command
        // becomes a one-element list. The third argument "hub" sets the saved id, so no "warps"
        // menu is written.
        write("DeluxeMenus/warps.yml", "menu_title: Warps\nopen_command: Warps\n");
        test.run("/amenus import deluxemenus warps hub");
        assertEquals("Successfully imported menu 'hub' with 0 items!", console());
        assertEquals(List.of("warps"), test.savedMenu("hub").getStringList("open-commands"));
        assertFalse(test.menuFile("warps").exists());

        write("extra/direct.yml", "menu_title: Direct\n");
        // An absolute path is accepted too, and the id comes from the file name without ".yml".
        test.run("/amenus import deluxemenus " + new File(test.dataFolder.getParentFile(), "extra/direct.yml"));
        assertEquals("Successfully imported menu 'direct' with 0 items!", console());
        assertTrue(test.menuFile("direct").exists());

        // This file has open_command but no menu_title, so the import is refused and nothing is
        // saved.
        write("aMenus/imports/config.yml", "debug: true\nopen_command: x\n");
        test.run("/amenus import deluxemenus config");
        assertEquals("Failed to parse menu file as valid DeluxeMenus configuration.", console());
        assertFalse(test.menuFile("config").exists());
        // The list shows two menus, hub and direct, which confirms that the refused import added
        // none.
        test.run("/amenus list");
        assertTrue(test.server.getConsoleSender().getMessages().contains("AVAILABLE MENUS (2)"));
    }
}
