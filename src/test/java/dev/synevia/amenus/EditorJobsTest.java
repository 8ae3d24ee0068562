/*
 * Drives each in-game editor job end to end as an admin named Ann, who joins with "op" before
 * every test. Each test scripts her clicks, held items and chat answers as harness commands and
 * runs them in order. It then checks her latest chat message, the open top inventory and its
 * holder type, and the menu YAML read back with `test.savedMenu` after a save click. A few tests
 * add a second player, Bob, to see what a normal player gets from the saved or live state, such as
 * opened menus, fallback items or leaked chat.
 */
package dev.synevia.amenus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.synevia.amenus.data.MenuData;
import dev.synevia.amenus.gui.holder.EditorHolder;
import dev.synevia.amenus.gui.holder.RequirementEditorHolder;
import dev.synevia.amenus.gui.holder.RuntimeMenuHolder;
import dev.synevia.amenus.gui.holder.SimulationPreviewHolder;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Out;
import standin.StandInPlayer;

/**
 * One test for each job of the in-game editor, driven by an admin's clicks and chat answers.
 */
class EditorJobsTest extends ServerTest {

    /**
     * The admin every helper below acts as; it is replaced by a new join before each test.
     */
    StandInPlayer ann;

    @BeforeEach
    void join() {
        ann = test.join("Ann", "op");
    }

    /**
     * Prefixes each line with "Ann " and runs the lines one after another, so a list of steps
     * replays a whole editor exchange in order.
     */
    private void ann(String... lines) {
        for (String line : lines) {
            test.run("Ann " + line);
        }
    }

    /**
     * The last chat line Ann received, which is how each step's outcome is read.
     */
    private String last() {
        return TestServer.last(ann.getMessages());
    }

    /**
     * The top inventory of Ann's open view; its holder tells which editor screen is showing.
     */
    private Inventory top() {
        return ann.getOpenInventory().getTopInventory();
    }

    /**
     * Creates menu m, clicks empty slot 0, then picks selector slot 18, the first material of the
     * default tab, which is DIAMOND.
     */
    private void diamondInSlotZero() {
        ann("/amenus create m", "click 0", "click 18");
    }

    @Test
    void editorGridPlacesCopiesClearsSwitchesViewsAndSaves() throws Exception {
        diamondInSlotZero();
        assertEquals("Set item DIAMOND in slot #0", last());
        // Clicking an item in Ann's own inventory copies it to the editor clipboard rather than
        // moving it.
        ann("click 40", "hold EMERALD", "click 81");
        assertTrue(last().startsWith("Item EMERALD copied!"));
        // A click outside the inventory leaves the clipboard as it was, so the last message is
        // still the copy notice.
        ann("click -999");
        assertTrue(last().startsWith("Item EMERALD copied!"));
        ann("click 1");
        assertEquals("Item placed into slot 1!", last());
        ann("click 0 SHIFT_LEFT");
        assertEquals("Slot #0 cleared.", last());
        assertNull(top().getItem(0));

        // After the page button, grid slot 0 maps to menu slot 45: page 1 × 45 slots per page + 0
        // = 45.
        ann("click 51", "click 0");
        assertEquals("Item placed into slot 45!", last());
        ann("click 51");
        // Page 1 shows only menu slots from 45 upward, so the emerald sits in its slot 0 and slot
        // 1 is empty.
        assertEquals(1, ((EditorHolder) top().getHolder()).getPage());
        assertEquals(Material.EMERALD, top().getItem(0).getType());
        assertNull(top().getItem(1));
        ann("click 51");
        assertEquals(0, ((EditorHolder) top().getHolder()).getPage());
        assertNull(top().getItem(0));
        assertEquals(Material.EMERALD, top().getItem(1).getType());

        // The saved keys are only 1 and 45, because the cleared slot 0 is dropped rather than
        // written as empty.
        ann("click 45");
        assertEquals("Menu 'm' saved successfully!", last());
        ConfigurationSection slots = test.savedMenu("m").getConfigurationSection("slots");
        assertEquals(Set.of("1", "45"), slots.getKeys(false));
        assertEquals("EMERALD", slots.getString("45.material"));
    }

    @Test
    void discardDropsTheChangesAndKeepsTheFileAndTheLoadedMenu() throws Exception {
        ann("/amenus create m");
        // Captures the file text and the loaded title before editing, so the discard can be
        // checked against both.
        String file = Files.readString(test.menuFile("m").toPath());
        String title = test.plugin.getMenuRepository().getMenu("m").getTitle();
        // Places an item and retitles the menu to Draft, then discards.
        ann("click 0", "click 18", "click 40", "click 47", "say Draft", "click 53");
        assertEquals("Editor changes discarded.", last());
        assertFalse(top().getHolder() instanceof EditorHolder);
        assertFalse(test.plugin.getEditorManager().isInSession(ann.getUniqueId()));
        // The file, the repository's loaded copy and a reopened editor all lack the edits, so the
        // editor worked on a separate copy.
        assertEquals(file, Files.readString(test.menuFile("m").toPath()));
        MenuData loaded = test.plugin.getMenuRepository().getMenu("m");
        assertEquals(title, loaded.getTitle());
        assertNull(loaded.getItem(0));
        ann("/amenus edit m");
        assertNull(top().getItem(0));
    }

    @Test
    void openCommandsSetInTheEditorOpenTheMenuOnceSaved() {
        StandInPlayer bob = test.join("Bob", "amenus.use");
        // The answer has a leading slash and a double space; it is split on whitespace and slashes
        // are shown but not stored.
        ann("/amenus create m", "click 49", "say /bazaar  market");
        assertEquals("Open command aliases set to: /bazaar, /market", last());
        assertEquals("/bazaar, /market", Out.plain(top().getItem(49).getItemMeta().lore().get(6)));
        ann("click 45");
        assertEquals(List.of("bazaar", "market"), test.savedMenu("m").getStringList("open-commands"));
        // The aliases take effect once saved, so Bob's /bazaar opens menu m at runtime.
        test.run("Bob /bazaar");
        assertTrue(bob.getOpenInventory().getTopInventory().getHolder() instanceof RuntimeMenuHolder holder
                && holder.getMenuData().getId().equals("m"));
    }

    @Test
    void previewsShowTheUnsavedCopyAndTheSimulationRunsActionsThenReturns() throws Exception {
        test.writeMenu("m", """
                title: Shop
                size: 45
                slots:
                  '0': {material: DIAMOND, actions: {left_click: ['MESSAGE:Hi']}}
                """);
        // Puts EMERALD (default tab, second entry) into empty slot 1 without saving, then opens
        // the simulation preview.
        ann("/amenus edit m", "click 1", "click 19", "click 40", "click 52");
        assertTrue(top().getHolder() instanceof SimulationPreviewHolder);
        assertEquals(Material.EMERALD, top().getItem(1).getType());
        // Clicking slot 0 in the simulation runs its left-click MESSAGE action for real.
        ann("click 0");
        assertEquals("Hi", last());
        // Closing the simulation returns to the editor with the unsaved emerald still in place.
        ann("close");
        assertTrue(top().getHolder() instanceof EditorHolder);
        assertEquals(Material.EMERALD, top().getItem(1).getType());

        // In this 45-slot menu the same click leads to a runtime view, which also shows the
        // unsaved copy while the file still lacks slot 1.
        ann("click 51");
        assertTrue(top().getHolder() instanceof RuntimeMenuHolder);
        assertEquals(Material.EMERALD, top().getItem(1).getType());
        assertFalse(test.savedMenu("m").isSet("slots.1"));
    }

    @Test
    void materialSelectorSwitchesTabsClonesTheHandTakesATypedNameOrAnInventoryStack() {
        ann("/amenus create m", "click 0");
        List<Material> firsts = List.of(Material.DIAMOND, Material.NETHERITE_SWORD, Material.GRASS_BLOCK, Material.CRAFTING_TABLE);
        // Walks the tabs from 3 down to 0 so the selector ends back on the first tab; each tab's
        // first material lands in slot 18.
        for (int tab = 3; tab >= 0; tab--) {
            ann("click " + tab);
            assertEquals(firsts.get(tab), top().getItem(18).getType());
        }
        ann("click 6");
        assertEquals("Your main hand is empty!", last());
        ItemStack blade = new ItemStack(Material.IRON_SWORD);
        ItemMeta meta = blade.getItemMeta();
        meta.displayName(Component.text("Blade"));
        meta.lore(List.of(Component.text("Sharp")));
        blade.setItemMeta(meta);
        // A named, lored sword in the main hand; cloning it keeps name and lore, as the save at
        // the end shows.
        ann.hold(blade);
        // Clones the hand into slot 0, then opens slot 1's selector on tab 2 and types an invalid
        // name.
        ann("click 6", "click 40", "click 1", "click 2", "click 7", "say shiny");
        assertEquals("Invalid item material: shiny", last());
        // The rejected name leaves the selector open on tab 2, whose first entry is GRASS_BLOCK.
        assertEquals(Material.GRASS_BLOCK, top().getItem(18).getType());
        // Lower-case "beacon" is accepted as BEACON, so typed names are matched without regard to
        // case.
        ann("click 7", "say beacon");
        assertEquals("Selected material BEACON for slot #1", last());

        // Picks the three-emerald stack from Ann's inventory for slot 2; its amount is kept and no
        // lore is added.
        ann("give EMERALD 3", "click 40", "click 2", "click 4", "click 19");
        assertEquals("Set item EMERALD in slot #2", last());
        ann("click 40", "click 45");
        ConfigurationSection slots = test.savedMenu("m").getConfigurationSection("slots");
        assertEquals("Blade", slots.getString("0.name"));
        assertEquals(List.of("Sharp"), slots.getStringList("0.lore"));
        assertEquals("BEACON", slots.getString("1.material"));
        assertEquals("EMERALD", slots.getString("2.material"));
        assertEquals(3, slots.getInt("2.amount"));
        assertFalse(slots.isSet("2.lore"));
    }

    @Test
    void slotContextMenuSetsNameLoreGlowAmountDuplicatesAndClears() {
        diamondInSlotZero();
        // Sets name, lore, glow and an amount of 16 through chat prompts; slot 4 of the context
        // menu previews the item.
        ann("click 19", "say <aqua>Gem", "click 20", "say <gray>Shiny", "click 29", "click 31", "say 16");
        // The formatted name renders as plain "Gem" while the raw tag text is what gets saved.
        assertEquals("Gem", Out.plain(top().getItem(4).getItemMeta().displayName()));
        assertEquals(16, top().getItem(4).getAmount());
        // Duplicates to slot 1, the next empty slot after 0, copying every property set above.
        ann("click 39");
        assertEquals("Item duplicated to slot #1!", last());
        // Reopens slot 0 and clears it, so only the duplicate survives the save.
        ann("click 0", "click 41");
        assertEquals("Slot #0 cleared.", last());
        ann("click 45");
        ConfigurationSection slots = test.savedMenu("m").getConfigurationSection("slots");
        assertEquals(Set.of("1"), slots.getKeys(false));
        assertEquals("<aqua>Gem", slots.getString("1.name"));
        assertEquals(List.of("<gray>Shiny"), slots.getStringList("1.lore"));
        assertTrue(slots.getBoolean("1.glowing"));
        assertEquals(16, slots.getInt("1.amount"));
    }

    @Test
    void slotContextMenuSetsAndClearsSkullTextureSetsModelDataAndClearsLore() {
        diamondInSlotZero();
        // Setting a texture turns the item into PLAYER_HEAD; a right-click on the amount button
        // sets model data instead.
        ann("click 11", "say abc", "click 31 RIGHT", "say 7", "click 20", "say Old");
        assertEquals("PLAYER_HEAD x1 lore=[Old] model=7 texture=abc", Out.describe(top().getItem(4)));
        ann("click 40", "click 45");
        ConfigurationSection item = test.savedMenu("m").getConfigurationSection("slots.0");
        assertEquals("abc", item.getString("skull-texture"));
        assertEquals(7, item.getInt("custom-model-data"));

        // Right-clicks clear the texture and the lore, but the material stays PLAYER_HEAD.
        ann("/amenus edit m", "click 0", "click 11 RIGHT", "click 20 RIGHT", "click 40", "click 45");
        item = test.savedMenu("m").getConfigurationSection("slots.0");
        assertEquals("PLAYER_HEAD", item.getString("material"));
        assertFalse(item.isSet("skull-texture"));
        assertFalse(item.isSet("lore"));
    }

    @Test
    void slotContextMenuSetsViewRequirementsAndFallbackFromTheClipboard() {
        diamondInSlotZero();
        // The answer is split as permission, minimum price, minimum level, then the rest as the
        // placeholder condition: vip.see, 50.0, 10, "%a% < 5".
        ann("click 25", "say vip.see 50 10 %a% < 5", "click 25 SHIFT_LEFT");
        assertEquals("Clipboard is empty! Click an item in your inventory first to copy it.", last());
        // Copies a BARRIER to the clipboard, then shift-clicks to set it as the fallback item.
        ann("click 40", "hold BARRIER", "click 81", "click 0", "click 25 SHIFT_LEFT", "click 40", "click 45");
        ConfigurationSection item = test.savedMenu("m").getConfigurationSection("slots.0");
        assertEquals("vip.see", item.getString("view_requirement.permission"));
        assertEquals(50.0, item.getDouble("view_requirement.min_price", 0));
        assertEquals(10, item.getInt("view_requirement.min_level"));
        assertEquals("%a% < 5", item.getString("view_requirement.papi_condition"));
        assertEquals("BARRIER", item.getString("fallback_item.material"));

        // Bob lacks vip.see, so opening the menu for him shows the fallback BARRIER in slot 0.
        StandInPlayer bob = test.join("Bob");
        test.run("/amenus open m Bob");
        assertEquals(Material.BARRIER, bob.getOpenInventory().getTopInventory().getItem(0).getType());
    }

    @Test
    void slotContextMenuAddsHandItemsAsFramesAndSetsTheInterval() {
        diamondInSlotZero();
        // Each click adds the current main-hand item as the next frame, numbered from 1.
        ann("hold RED_WOOL", "click 28", "hold LIME_WOOL", "click 28");
        assertEquals("Added frame #2 (LIME_WOOL) from hand!", last());
        // Shift-clicking the frame button prompts for the interval, here 4.
        ann("click 28 SHIFT_LEFT", "say 4", "click 40", "click 45");
        ConfigurationSection anim = test.savedMenu("m").getConfigurationSection("slots.0.animation");
        assertEquals(4, anim.getInt("interval"));
        assertEquals(List.of("RED_WOOL", "LIME_WOOL"), anim.getMapList("frames").stream().map(f -> f.get("material")).toList());
    }

    @Test
    void soundBrowserPickSetsTheRequirementDenySound() {
        diamondInSlotZero();
        // Sets a permission in the requirement editor, then picks ENTITY_ITEM_BREAK from the sound
        // browser as the deny sound.
        ann("click 24", "click 13", "say vip.buy", "click 23", "click 6", "click 20 SHIFT_LEFT");
        assertEquals("Deny sound set to: ENTITY_ITEM_BREAK", last());
        // The pick returns to the requirement editor, not the browser.
        assertTrue(top().getHolder() instanceof RequirementEditorHolder);
        ann("click 31", "click 40", "click 45");
        assertEquals("ENTITY_ITEM_BREAK", test.savedMenu("m").getString("slots.0.requirement.deny-sound"));
    }

    @Test
    void actionEditorAddsRemovesAttachesSoundsAndUniversalActions() {
        diamondInSlotZero();
        ann("click 15", "click 11", "click 31", "say Hi", "click 33");
        // The purchase action prompts with an example and accepts 'cancel'.
        assertEquals("Example: 500 give {player} diamond 1. Type 'cancel' to abort.", last());
        // Enters the purchase, adds CLOSE_MENU, then attaches a sound action from the browser.
        ann("say 500 give {player} diamond 1", "click 30", "click 0", "click 32", "click 4", "click 28 SHIFT_LEFT");
        assertEquals("Attached sound action: BLOCK_IRON_DOOR_CLOSE", last());
        // The universal action is written to right, shift and middle click lists too, while left
        // click keeps the full list plus it.
        ann("click 35", "click 15", "click 15", "say [message] Hello!", "click 22", "click 40");
        // This line edits the menu's own open actions, saved as CLOSE_MENU under open-actions.
        ann("click 46", "click 30", "click 35", "click 45");

        YamlConfiguration saved = test.savedMenu("m");
        assertEquals(List.of("VAULT_PURCHASE:500 give {player} diamond 1", "CLOSE_MENU", "SOUND:BLOCK_IRON_DOOR_CLOSE", "MESSAGE:Hello!"),
                saved.getStringList("slots.0.actions.left_click"));
        for (String list : List.of("right_click", "shift_click", "middle_click")) {
            assertEquals(List.of("MESSAGE:Hello!"), saved.getStringList("slots.0.actions." + list));
        }
        assertEquals(List.of("CLOSE_MENU"), saved.getStringList("open-actions"));
    }

    @Test
    void requirementEditorSetsRequirementsCurrencyDeductDenyMessageAndResets() {
        // Sets up a "gems" currency for Ann, which the currency step picks and saves.
        test.run("coins Ann gems");
        diamondInSlotZero();
        // Sets level 30, permission, currency, a cost of 250, turns deduction off and a red deny
        // message.
        ann("click 24", "click 15", "say 30", "click 13", "say vip.shop", "click 11", "click 10", "say 250",
                "click 19", "click 21", "say <red>No", "click 31", "click 40", "click 45");
        ConfigurationSection req = test.savedMenu("m").getConfigurationSection("slots.0.requirement");
        assertEquals(30, req.getInt("level"));
        assertEquals("vip.shop", req.getString("permission"));
        assertEquals("gems", req.getString("coinsengine-currency"));
        assertEquals(250.0, req.getDouble("coinsengine-cost", 0));
        assertFalse(req.getBoolean("deduct-on-success", true));
        assertEquals("<red>No", req.getString("deny-message"));

        // Reopens the saved menu and resets; the whole requirement section is gone from the next
        // save.
        ann("/amenus edit m", "click 0", "click 24", "click 30");
        assertEquals("All requirements cleared!", last());
        ann("click 31", "click 40", "click 45");
        assertFalse(test.savedMenu("m").isSet("slots.0.requirement"));
    }

    @Test
    void layoutPresetsUseThePaletteColourForBorderAndArchetype() {
        // Picks a palette colour before applying a preset, so the border uses that colour, here
        // LIME.
        ann("/amenus create m", "click 50", "click 4", "click 19");
        assertEquals("Applied Outer Border preset!", last());
        assertEquals(Material.LIME_STAINED_GLASS_PANE, top().getItem(0).getType());

        // Changes the colour and applies an archetype; its border panes, as slot 53 shows, take
        // the new colour.
        ann("click 50", "click 6", "click 33", "click 45");
        ConfigurationSection slots = test.savedMenu("m").getConfigurationSection("slots");
        assertEquals("ORANGE_STAINED_GLASS_PANE", slots.getString("53.material"));
        assertEquals("GRASS_BLOCK", slots.getString("30.material"));
    }

    @Test
    void chatPromptHidesTheAnswerCancelsAndTimesOut() {
        StandInPlayer bob = test.join("Bob");
        // The formatted answer is shown as plain text but saved with its tags, and the editor
        // reopens afterwards.
        ann("/amenus create m", "click 47", "say <gold>Shop");
        assertEquals("Menu title updated to: Shop", last());
        assertTrue(top().getHolder() instanceof EditorHolder);

        ann("click 47", "say cancel");
        assertEquals("Input prompt cancelled.", last());
        assertTrue(top().getHolder() instanceof EditorHolder);

        ann("click 47");
        // 1100 ticks in, the prompt is still active; at 1200 ticks, 60 s at 20 ticks per second,
        // it times out.
        test.run("wait 1100");
        assertTrue(test.plugin.getChatPromptManager().hasActivePrompt(ann.getUniqueId()));
        test.run("wait 100");
        assertEquals("Input prompt timed out after 60 seconds.", last());
        assertTrue(top().getHolder() instanceof EditorHolder);

        ann("click 45");
        assertEquals("<gold>Shop", test.savedMenu("m").getString("title"));
        // Bob sees nothing and the console logs no chat line from Ann, so prompt answers are never
        // broadcast.
        assertTrue(bob.getMessages().isEmpty());
        assertTrue(test.server.getConsoleSender().getMessages().stream().noneMatch(line -> line.startsWith("<Ann>")));
    }

    /**
     * The first prompt's time-out would fall 600 ticks into the second one's; only cancelling it on
     * replacement keeps the second prompt open.
     */
    @Test
    void newPromptReplacesTheActiveOneWithItsOwnTimeOut() {
        diamondInSlotZero();
        // The name prompt opens at tick 0 and would time out at 1200; the title prompt opens at
        // 600 and runs to 1800, and tick 1300 falls between them.
        ann("click 19");
        test.run("wait 600");
        ann("/amenus edit m", "click 47");
        test.run("wait 700");
        assertTrue(test.plugin.getChatPromptManager().hasActivePrompt(ann.getUniqueId()));
        ann("say Shop");
        assertEquals("Menu title updated to: Shop", last());
    }

    @Test
    void reloadDropsChatPromptsAndMenuAnimations() throws Exception {
        test.writeMenu("lamp", """
                slots:
                  '0': {material: STONE, animation: {interval: 2, frames: [{material: RED_WOOL}, {material: LIME_WOOL}]}}
                """);
        StandInPlayer bob = test.join("Bob", "amenus.use");
        ann("/amenus create m", "click 47");
        // The lamp animation switches every 2 ticks; after the reload, two more ticks leave slot 0
        // unchanged, so the animation stopped.
        test.run("Bob /amenus open lamp", "wait 3", "/amenus reload");
        Material shown = bob.getOpenInventory().getTopInventory().getItem(0).getType();
        test.run("wait 2");
        assertEquals(shown, bob.getOpenInventory().getTopInventory().getItem(0).getType());
        assertFalse(test.plugin.getChatPromptManager().hasActivePrompt(ann.getUniqueId()));
        // With the prompt dropped, Ann's answer goes to public chat.
        ann("say hi");
        assertEquals("<Ann> hi", last());
    }

    @Test
    void quitOrKickDropsPromptAndSession() {
        StandInPlayer bob = test.join("Bob", "op");
        ann("/amenus create m", "click 47");
        test.run("Bob /amenus create n", "Bob click 47");
        UUID annId = ann.getUniqueId();
        assertTrue(test.plugin.getEditorManager().isInSession(annId));
        assertTrue(test.plugin.getChatPromptManager().hasActivePrompt(annId));

        // Ann quits and Bob is kicked; both had a session and an open prompt.
        ann("quit");
        test.run("Bob kick");
        for (UUID id : List.of(annId, bob.getUniqueId())) {
            assertFalse(test.plugin.getEditorManager().isInSession(id));
            assertFalse(test.plugin.getChatPromptManager().hasActivePrompt(id));
        }
        StandInPlayer back = test.join("Ann");
        // After rejoining, no stale prompt catches Ann's chat or times out within 1200 ticks: her
        // chat line is the only message.
        test.run("Ann say hi", "wait 1200");
        assertEquals(List.of("<Ann> hi"), back.getMessages());
    }
}
