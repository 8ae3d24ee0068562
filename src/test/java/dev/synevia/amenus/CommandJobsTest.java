/*
 * Runs each /amenus subcommand on a running server and checks its effect: enable and disable,
 * help, create, edit, delete with confirmation, list, open, resize, reload, import, tutorial, tab
 * completion, and menu open commands. Commands go in as console lines (a leading "/") or as
 * players joined with given permissions. Results are read from the console and player message
 * logs, the top inventory's holder, the menu repository and the saved menu files. The last test
 * reaches into the command executor's pendingDeletions map by reflection to make a pending request
 * older.
 */
package dev.synevia.amenus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.synevia.amenus.gui.holder.EditorHolder;
import dev.synevia.amenus.gui.holder.RuntimeMenuHolder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.InventoryHolder;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/**
 * One test for each /amenus job, run as an admin or player would on the console.
 */
class CommandJobsTest extends ServerTest {

    /**
     * Holds every console message since the test began, so most checks read its last line.
     */
    private List<String> console() {
        return test.server.getConsoleSender().getMessages();
    }

    private static InventoryHolder top(StandInPlayer player) {
        return player.getOpenInventory().getTopInventory().getHolder();
    }

    /**
     * A 27-slot menu that registers the open command shop and puts a diamond in slot 13, a slot
     * that shrinking the menu to 9 removes.
     */
    private static final String SHOP = """
            title: "<gold>Shop"
            size: 27
            open-commands: [shop]
            slots:
              '13':
                material: DIAMOND
                name: "<aqua>Gem"
            """;

    @Test
    void enableWritesDefaultsAndDisableStopsDynamicCommandsSessionsAndPrompts() throws Exception {
        assertTrue(new File(test.dataFolder, "config.yml").isFile());
        assertTrue(new File(test.dataFolder, "messages.yml").isFile());
        assertTrue(new File(test.dataFolder, "menus").isDirectory());
        test.writeMenu("shop", SHOP);
        assertNotNull(test.server.getPluginCommand("amenus"));
        // Writing the menu registers shop as a command the console can dispatch. Closing the
        // plugin must then unregister it, end Admin's editor session and drop any chat prompt.
        assertTrue(test.server.getCommandMap().dispatch(test.server.getConsoleSender(), "shop"));
        StandInPlayer admin = test.join("Admin", "op");
        test.run("Admin /amenus edit shop", "Admin click 29");
        test.close();
        assertFalse(test.server.getCommandMap().dispatch(test.server.getConsoleSender(), "shop"));
        assertFalse(test.plugin.getEditorManager().isInSession(admin.getUniqueId()));
        assertFalse(test.plugin.getChatPromptManager().hasActivePrompt(admin.getUniqueId()));
    }

    @Test
    void helpListsEveryCommand() {
        // The help page is 10 lines, a header and nine more. "/amenus help" prints the same page
        // again, which brings the total to 20.
        test.run("/amenus");
        assertEquals("AMENUS COMMANDS", console().get(0));
        assertEquals(10, console().size());
        test.run("/amenus help");
        assertEquals(20, console().size());
    }

    @Test
    void createSavesTheMenuAndOpensTheEditor() {
        StandInPlayer admin = test.join("Admin", "op");
        // "Shop" is saved as shop with the default size of 54. The same name in a different case
        // counts as a duplicate, and only players may create.
        test.run("Admin /amenus create Shop");
        assertTrue(test.menuFile("shop").isFile());
        assertEquals(54, test.savedMenu("shop").getInt("size"));
        assertTrue(top(admin) instanceof EditorHolder);

        test.run("Admin /amenus create shop");
        assertEquals("Menu already exists!", TestServer.last(admin.getMessages()));
        test.run("Admin /amenus create bad.name");
        assertTrue(TestServer.last(admin.getMessages()).startsWith("Menu name must only contain"));
        test.run("/amenus create other");
        assertEquals("Only players can execute editor commands.", TestServer.last(console()));
    }

    @Test
    void editOpensTheEditorOnACopy() throws Exception {
        test.writeMenu("shop", SHOP);
        StandInPlayer admin = test.join("Admin", "op");
        test.run("Admin /amenus edit shop");
        EditorHolder holder = (EditorHolder) top(admin);
        // A reference check: the editor works on its own copy, so edits that are not saved leave
        // the repository's menu untouched.
        assertFalse(holder.getSession().getWorkingCopy() == test.plugin.getMenuRepository().getMenu("shop"));
        test.run("Admin /amenus edit nope");
        assertEquals("Menu 'nope' was not found.", TestServer.last(admin.getMessages()));
    }

    @Test
    void deleteAsksFirstThenDeletesTheFile() throws Exception {
        test.writeMenu("shop", SHOP);
        // The first delete only asks for confirmation, so the file remains until confirm.
        test.run("/amenus delete shop");
        assertEquals("Type /amenus delete shop confirm to proceed.", TestServer.last(console()));
        assertTrue(test.menuFile("shop").exists());
        test.run("/amenus delete shop confirm");
        assertEquals("Menu 'shop' has been permanently deleted.", TestServer.last(console()));
        assertFalse(test.menuFile("shop").exists());
        assertNull(test.plugin.getMenuRepository().getMenu("shop"));
    }

    @Test
    void listShowsCountIdAndSize() throws Exception {
        test.run("/amenus list");
        assertEquals("No menus found.", TestServer.last(console()));
        test.writeMenu("shop", SHOP);
        test.run("/amenus list");
        // The list ends with a count header and one line per menu giving its id and size.
        assertEquals(List.of("AVAILABLE MENUS (1)", "  • shop - 27 slots"), console().subList(console().size() - 2, console().size()));
    }

    @Test
    void openForSelfNeedsUseAndForOthersNeedsAdminOpen() throws Exception {
        test.writeMenu("shop", SHOP);
        // Bob has only amenus.use and Eve has no permissions. Opening a menu for someone else is
        // refused to Bob but allowed from the console.
        StandInPlayer bob = test.join("Bob", "amenus.use");
        StandInPlayer eve = test.join("Eve");
        test.run("Bob /amenus open shop");
        assertTrue(top(bob) instanceof RuntimeMenuHolder);
        // The MiniMessage name "<aqua>Gem" reads back as plain "Gem".
        assertEquals("Gem", standin.Out.plain(bob.getOpenInventory().getTopInventory().getItem(13).getItemMeta().displayName()));

        test.run("Eve /amenus open shop");
        assertEquals("You do not have permission.", TestServer.last(eve.getMessages()));
        test.run("Bob /amenus open shop Eve");
        assertEquals("You do not have permission.", TestServer.last(bob.getMessages()));

        test.run("/amenus open shop Eve");
        assertTrue(top(eve) instanceof RuntimeMenuHolder);
        assertEquals("Opened menu 'shop' for player Eve.", TestServer.last(console()));
        test.run("/amenus open shop Nobody");
        assertEquals("Player 'Nobody' is not online.", TestServer.last(console()));
    }

    @Test
    void resizeValidatesDropsItemsOutOfRangeAndSaves() throws Exception {
        test.writeMenu("shop", SHOP);
        // 30 is refused as a size while 9 is accepted. The saved file then has size 9 and no slot
        // 13.
        test.run("/amenus resize shop 30");
        assertEquals("Invalid menu size!", TestServer.last(console()));
        test.run("/amenus resize shop 9");
        assertEquals("Menu 'shop' resized to 9 slots.", TestServer.last(console()));
        assertEquals(9, test.savedMenu("shop").getInt("size"));
        assertNull(test.savedMenu("shop").getConfigurationSection("slots.13"));
    }

    @Test
    void reloadRereadsMenusAndMessages() throws Exception {
        test.writeMenu("shop", SHOP);
        assertNotNull(test.plugin.getMenuRepository().getMenu("shop"));
        // messages.yml now holds only commands.reloaded and shop.yml is gone. The reload must
        // reread both, printing "Done again" and forgetting shop.
        Files.writeString(new File(test.dataFolder, "messages.yml").toPath(), "commands:\n  reloaded: Done again\n");
        Files.delete(test.menuFile("shop").toPath());
        test.run("/amenus reload");
        assertEquals("Done again", TestServer.last(console()));
        assertNull(test.plugin.getMenuRepository().getMenu("shop"));
    }

    @Test
    void importReadsADeluxeMenusFileAndOpensTheEditor() throws Exception {
        // The DeluxeMenus folder sits beside the plugin's data folder, under gui_menus.
        File dm = new File(test.dataFolder.getParentFile(), "DeluxeMenus/gui_menus/warps.yml");
        dm.getParentFile().mkdirs();
        Files.writeString(dm.toPath(), """
                menu_title: '&6Warps'
                open_command: warps
                size: 27
                items:
                  spawn:
                    material: COMPASS
                    slot: 4
                    display_name: '&aSpawn'
                    left_click_commands:
                    - '[player] spawn'
                    - '[close]'
                """);
        StandInPlayer admin = test.join("Admin", "op");
        test.run("Admin /amenus import deluxemenus warps");
        assertTrue(TestServer.last(admin.getMessages()).startsWith("Successfully imported menu 'warps' with 1 items"));
        assertTrue(top(admin) instanceof EditorHolder);
        // '[player] spawn' becomes RUN_COMMAND:spawn, '[close]' becomes CLOSE_MENU, and the single
        // open_command string becomes a one-entry list.
        assertEquals(List.of("RUN_COMMAND:spawn", "CLOSE_MENU"), test.savedMenu("warps").getStringList("slots.4.actions.left_click"));
        assertEquals(List.of("warps"), test.savedMenu("warps").getStringList("open-commands"));
        test.run("Admin /amenus import deluxemenus warps");
        assertEquals("Menu already exists!", TestServer.last(admin.getMessages()));

        test.run("Admin /amenus import deluxemenus missing");
        // The not-found line is second to last, so another message follows it.
        assertTrue(admin.getMessages().get(admin.getMessages().size() - 2).startsWith("Could not find configuration file 'missing.yml'"));
    }

    @Test
    void tutorialSendsTheSupportText() {
        test.run("/amenus tutorial");
        assertTrue(console().contains("aMenus Tutorial & Support"));
    }

    @Test
    void tabCompletesByPermission() throws Exception {
        test.writeMenu("shop", SHOP);
        test.writeMenu("other", SHOP.replace("[shop]", "[other]"));
        test.join("Admin", "op");
        StandInPlayer bob = test.join("Bob", "amenus.use");
        // Bob sees only open. Admin gets menu ids matching the typed prefix, online player names
        // after a menu id, confirm after a delete target, and 27 as the only size starting with 2.
        // The chestcommands import offers the files found in the imports folder.
        assertEquals(List.of("open"), bob.tab("/amenus "));
        assertEquals(List.of("shop"), test.player("Admin").tab("/amenus edit s"));
        assertEquals(List.of("Admin", "Bob"), test.player("Admin").tab("/amenus open shop "));
        assertEquals(List.of("confirm"), test.player("Admin").tab("/amenus delete shop c"));
        assertEquals(List.of("27"), test.player("Admin").tab("/amenus resize shop 2"));
        Files.createFile(Files.createDirectories(test.dataFolder.toPath().resolve("imports")).resolve("old.yml"));
        assertEquals(List.of("old.yml"), test.player("Admin").tab("/amenus import chestcommands "));
    }

    @Test
    void openCommandsWorkThroughPreprocessAndTheCommandMap() throws Exception {
        test.writeMenu("shop", SHOP);
        StandInPlayer bob = test.join("Bob", "amenus.open.shop");
        StandInPlayer eve = test.join("Eve");
        // "/Shop now" still opens shop despite the mixed case and the extra word. The event is
        // cancelled, and performCommand reaches the same menu through the command map.
        PlayerCommandPreprocessEvent typed = new PlayerCommandPreprocessEvent(bob, "/Shop now");
        test.server.getPluginManager().callEvent(typed);
        assertTrue(typed.isCancelled());
        assertTrue(top(bob) instanceof RuntimeMenuHolder);
        test.run("Bob close");
        bob.performCommand("shop");
        assertTrue(top(bob) instanceof RuntimeMenuHolder);

        // Eve lacks amenus.open.shop, so the open command refuses her and no menu opens.
        test.run("Eve /shop");
        assertFalse(top(eve) instanceof RuntimeMenuHolder);
        assertEquals("You do not have permission.", TestServer.last(eve.getMessages()));
    }

    @Test
    void deleteConfirmCountsOnlyAfterThisSendersRequestForThisMenu() throws Exception {
        test.writeMenu("mine", SHOP);
        test.writeMenu("other", SHOP);
        test.join("Admin", "op");
        String ask = "Type /amenus delete mine confirm to proceed.";

        // A confirm with no earlier request only asks.
        test.run("/amenus delete mine confirm");
        assertEquals(ask, TestServer.last(console()));
        // The confirm for mine does not match the pending request for other, so it asks again.
        // This leaves the console's pending request on mine rather than other.
        test.run("/amenus delete other", "/amenus delete mine confirm");
        assertEquals(ask, TestServer.last(console()));
        // Admin's request for mine does not count for the console. The console's confirm for other
        // does not match its own pending request for mine, so both files survive.
        test.run("Admin /amenus delete mine", "/amenus delete other confirm");
        assertEquals("Type /amenus delete other confirm to proceed.", TestServer.last(console()));
        assertTrue(test.menuFile("mine").exists());
        assertTrue(test.menuFile("other").exists());
    }

    @Test
    void deleteConfirmAfterFifteenSecondsIsANewRequest() throws Exception {
        test.writeMenu("mine", SHOP);
        test.run("/amenus delete mine");
        Field executor = PluginCommand.class.getDeclaredField("executor");
        executor.setAccessible(true);
        Object command = executor.get(test.plugin.getCommand("amenus"));
        Field pending = command.getClass().getDeclaredField("pendingDeletions");
        pending.setAccessible(true);
        // Only one request is pending, so the map holds a single value.
        Object request = ((Map<?, ?>) pending.get(command)).values().iterator().next();
        Field time = request.getClass().getDeclaredField("timestamp");
        time.setAccessible(true);
        // Moving the timestamp back 15,001 ms, one past fifteen seconds, makes the next confirm
        // count as a new request. The confirm after that deletes the file.
        time.setLong(request, time.getLong(request) - 15_001);

        test.run("/amenus delete mine confirm");
        assertEquals("Type /amenus delete mine confirm to proceed.", TestServer.last(console()));
        assertTrue(test.menuFile("mine").exists());
        test.run("/amenus delete mine confirm");
        assertFalse(test.menuFile("mine").exists());
    }
}
