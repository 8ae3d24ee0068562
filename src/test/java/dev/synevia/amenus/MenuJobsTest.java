/*
 * Each test writes a menu, opens it for a player with "/amenus open", then drives clicks, drags,
 * drops, ticks and balance changes as console lines. It then checks what the player sees, hears
 * and is sent. The helpers read the top inventory of the player's open view. shown renders one
 * slot as text, and openMenuId reads the menu id through RuntimeMenuHolder, giving null once no
 * runtime menu is open. Balances live in the server's HookedPlugins: tests set them with money,
 * coins and points lines and read them back after purchases.
 */
package dev.synevia.amenus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.synevia.amenus.gui.holder.RuntimeMenuHolder;

import java.util.List;
import java.util.Set;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.HookedPlugins;
import standin.Out;
import standin.StandInPlayer;

/**
 * One test for each job of the runtime menu players open, run as players would on the console.
 */
class MenuJobsTest extends ServerTest {

    /**
     * The menu id is used as the title, and size 9 is put before the slot YAML. writeMenu reloads,
     * so the new file is live before opening. A player already online is reused rather than joined
     * again, so balances set earlier (as for Bob before the purchase test) are kept.
     */
    private StandInPlayer openFor(String name, String menu, String yaml) throws Exception {
        test.writeMenu(menu, "title: " + menu + "\nsize: 9\n" + yaml);
        StandInPlayer player = test.server.getStandInPlayer(name) != null ? test.player(name) : test.join(name);
        test.run("/amenus open " + menu + " " + name);
        return player;
    }

    private static Inventory top(StandInPlayer player) {
        return player.getOpenInventory().getTopInventory();
    }

    /**
     * An empty slot reads as "", so tests can compare a missing item to an empty string.
     */
    private static String shown(StandInPlayer player, int slot) {
        ItemStack item = top(player).getItem(slot);
        return item == null ? "" : Out.describe(item);
    }

    /**
     * Returns null when the top inventory has no RuntimeMenuHolder, for example after CLOSE_MENU
     * leaves only the player's own view.
     */
    private static String openMenuId(StandInPlayer player) {
        return top(player).getHolder() instanceof RuntimeMenuHolder holder ? holder.getMenuData().getId() : null;
    }

    private HookedPlugins hooks() {
        return test.server.getHookedPlugins();
    }

    @Test
    void runtimeMenuRendersForTheViewerBlocksChangesAndRoutesEachClickType() throws Exception {
        StandInPlayer bob = openFor("Bob", "menu", """
                slots:
                  '0':
                    material: DIAMOND
                    amount: 3
                    name: "<aqua>Hi %player_name%"
                    lore: ["<gray>Rare"]
                    glowing: true
                    custom-model-data: 7
                    flags: [HIDE_ENCHANTS]
                    actions:
                      left_click: ["MESSAGE:left"]
                      right_click: ["MESSAGE:right"]
                      shift_click: ["MESSAGE:shift"]
                      middle_click: ["MESSAGE:middle"]
                  '1': {material: PLAYER_HEAD, skull-owner: Notch}
                  '2': {material: PLAYER_HEAD, skull-texture: abc}
                """);
        // The name is rendered per viewer: %player_name% becomes Bob and the description shows
        // only plain text. glowing shows as "glint" and custom-model-data as "model=7".
        assertEquals("DIAMOND x3 name=\"Hi Bob\" lore=[Rare] glint model=7", shown(bob, 0));
        assertTrue(top(bob).getItem(0).getItemMeta().getItemFlags().contains(ItemFlag.HIDE_ENCHANTS));
        assertEquals("PLAYER_HEAD x1 owner=Notch", shown(bob, 1));
        assertEquals("PLAYER_HEAD x1 texture=abc", shown(bob, 2));

        // With a 60-second cooldown, the right click right after the left click is still
        // cancelled, so the item stays put, but it runs no action. Only "left" therefore arrives.
        test.plugin.getConfig().set("click-cooldown-ms", 60_000);
        assertTrue(bob.click(0, ClickType.LEFT).isCancelled());
        assertTrue(bob.click(0, ClickType.RIGHT).isCancelled());
        assertEquals(List.of("left"), bob.getMessages());

        // A cooldown of 0 lets every click run. RIGHT, SHIFT_LEFT, MIDDLE and LEFT route to
        // right_click, shift_click, middle_click and left_click in that order.
        test.plugin.getConfig().set("click-cooldown-ms", 0);
        for (String type : List.of("RIGHT", "SHIFT_LEFT", "MIDDLE", "LEFT")) {
            test.run("Bob click 0 " + type);
        }
        assertEquals(List.of("left", "right", "shift", "middle", "left"), bob.getMessages());
        // Slot 9 is past the 9-slot menu, so it lies in the player's own inventory, yet the shift
        // click is still cancelled. A drag over slots 1 and 10 and dropping a held item are
        // cancelled as well. The unchanged count of five messages shows none of them ran an
        // action.
        assertTrue(bob.click(9, ClickType.SHIFT_LEFT).isCancelled());
        assertTrue(bob.drag(Set.of(1, 10)).isCancelled());
        test.run("Bob hold STONE");
        assertTrue(bob.drop().isCancelled());
        assertEquals(5, bob.getMessages().size());
    }

    @Test
    void actionsRunCommandsMessagesSoundsMenusPurchasesAndConnects() throws Exception {
        // The "other" menu is written first so that OPEN_MENU:other has a target. The reload
        // inside openFor keeps it loaded.
        test.writeMenu("other", """
                title: Other
                size: 9
                slots:
                  '0': {material: BARRIER, actions: {left_click: [CLOSE_MENU]}}
                """);
        test.join("Bob");
        // Bob starts with 150 money, 3 gems and 10 points.
        test.run("money Bob 150", "coins Bob gems 3", "points Bob 10");
        StandInPlayer bob = openFor("Bob", "main", """
                open-actions: ["MESSAGE:<green>Welcome {player}"]
                close-actions: ["SOUND:BLOCK_CHEST_CLOSE"]
                slots:
                  '0':
                    material: STONE
                    actions:
                      left_click: ["RUN_COMMAND:/say hi", "RUN_COMMAND_CONSOLE:say {player} clicked", "SOUND:UI_BUTTON_CLICK"]
                      right_click: ["SERVER_CONNECT:lobby"]
                      middle_click: ["OPEN_MENU:other"]
                  '1':
                    material: GOLD_INGOT
                    actions:
                      left_click: ["VAULT_PURCHASE:100 console:say paid money"]
                      right_click: ["COINS_ENGINE_PURCHASE:gems 5 say paid gems"]
                      middle_click: ["PLAYER_POINTS_PURCHASE:10 player:say paid points"]
                """);
        test.plugin.getConfig().set("click-cooldown-ms", 0);
        // open-actions run when the menu opens, with {player} filled in and tags stripped.
        assertEquals("Welcome Bob", TestServer.last(bob.getMessages()));

        test.run("Bob click 0");
        // RUN_COMMAND runs "/say hi" as Bob. RUN_COMMAND_CONSOLE runs from the server with
        // {player} filled, and SOUND plays to the clicker.
        assertTrue(bob.getMessages().containsAll(List.of("[Bob] hi", "[Server] Bob clicked")));
        assertEquals("UI_BUTTON_CLICK", TestServer.last(bob.getSounds()));
        test.run("Bob click 0 RIGHT");
        // SERVER_CONNECT sends a BungeeCord "Connect lobby" plugin message instead of a chat line.
        assertEquals(List.of("BungeeCord Connect lobby"), bob.getPluginMessages());

        // VAULT_PURCHASE:100 with the "console:" prefix takes 100 of 150, leaving 50. It confirms
        // with "(-$100.00)" and then runs its command from the server.
        test.run("Bob click 1");
        assertEquals(50, hooks().getMoney(bob.getUniqueId()));
        assertTrue(bob.getMessages().containsAll(List.of("Purchase successful! (-$100.00)", "[Server] paid money")));
        // The gems purchase needs 5 but Bob has 3, so the balance stays 3 and ENTITY_VILLAGER_NO
        // plays. Its command never runs, which the check on "[Server] paid gems" confirms.
        test.run("Bob click 1 RIGHT");
        assertEquals("You need 5.00 gems to purchase this.", TestServer.last(bob.getMessages()));
        assertEquals(3, hooks().getCoins(bob.getUniqueId(), "gems"));
        assertEquals("ENTITY_VILLAGER_NO", TestServer.last(bob.getSounds()));
        // PLAYER_POINTS_PURCHASE:10 with the "player:" prefix takes all 10 points and runs the
        // command as Bob.
        test.run("Bob click 1 MIDDLE");
        assertEquals(0, hooks().getPoints(bob.getUniqueId()));
        assertTrue(bob.getMessages().contains("[Bob] paid points"));
        assertFalse(bob.getMessages().contains("[Server] paid gems"));

        // OPEN_MENU switches to "other", and main's close-actions run on the switch, so its close
        // sound is the last one heard.
        test.run("Bob click 0 MIDDLE");
        assertEquals("other", openMenuId(bob));
        assertEquals("BLOCK_CHEST_CLOSE", TestServer.last(bob.getSounds()));
        // CLOSE_MENU in "other" leaves no runtime menu open.
        test.run("Bob click 0");
        assertNull(openMenuId(bob));
    }

    @Test
    void clickRequirementsDenyOrChargeBeforeActions() throws Exception {
        test.join("Bob");
        test.run("money Bob 100");
        StandInPlayer bob = openFor("Bob", "req", """
                slots:
                  '0':
                    material: STONE
                    requirement: {permission: vip.use, deny-message: "<red>VIP only", deny-sound: BLOCK_ANVIL_USE}
                    actions: {left_click: ["MESSAGE:ran"]}
                  '1':
                    material: GOLD_INGOT
                    requirement: {price: 40}
                    actions: {left_click: ["MESSAGE:paid"]}
                  '2':
                    material: IRON_INGOT
                    requirement: {price: 40, deduct-on-success: false}
                    actions: {left_click: ["MESSAGE:free"]}
                  '3':
                    material: BARRIER
                    requirement: {level: 5, close-on-deny: true}
                    actions: {left_click: ["MESSAGE:leveled"]}
                """);
        test.plugin.getConfig().set("click-cooldown-ms", 0);
        test.run("Bob click 0");
        // A missing permission shows the slot's own deny-message, tag stripped, and plays its
        // deny-sound instead of the default. The slot's action does not run.
        assertEquals(List.of("VIP only"), bob.getMessages());
        assertEquals("BLOCK_ANVIL_USE", TestServer.last(bob.getSounds()));

        // price 40 is taken by default, so 100 becomes 60 and the action runs. Slot 2 sets
        // deduct-on-success to false, so it only checks the 40 and money stays 60.
        test.run("Bob click 1");
        assertEquals(60, hooks().getMoney(bob.getUniqueId()));
        test.run("Bob click 2");
        assertEquals(60, hooks().getMoney(bob.getUniqueId()));
        assertEquals(List.of("VIP only", "paid", "free"), bob.getMessages());

        // The unmet level shows the default level message, and close-on-deny closes the menu.
        test.run("Bob click 3");
        assertEquals("You need to be level 5 to use this.", TestServer.last(bob.getMessages()));
        assertNull(openMenuId(bob));
    }

    @Test
    void viewRequirementsShowTheFallbackOrNothingUntilMet() throws Exception {
        String slots = """
                slots:
                  '0':
                    material: DIAMOND
                    view_requirement: {permission: vip.see}
                    actions: {left_click: ["MESSAGE:diamond"]}
                    fallback_item:
                      material: GRAY_STAINED_GLASS_PANE
                      name: Locked
                      actions: {left_click: ["MESSAGE:locked"]}
                  '1': {material: EMERALD, view_requirement: {min_level: 10}}
                """;
        StandInPlayer bob = openFor("Bob", "view", slots);
        // Bob lacks vip.see, so slot 0 shows its fallback, and clicking it runs the fallback's own
        // actions. Slot 1 has no fallback and stays empty.
        assertEquals("GRAY_STAINED_GLASS_PANE x1 name=\"Locked\"", shown(bob, 0));
        assertEquals("", shown(bob, 1));
        test.run("Bob click 0");
        assertEquals(List.of("locked"), bob.getMessages());

        // Eve holds vip.see and is exactly level 10, so min_level 10 passes at equality.
        test.join("Eve", "vip.see");
        test.run("Eve level 10");
        StandInPlayer eve = openFor("Eve", "view", slots);
        assertEquals("DIAMOND x1", shown(eve, 0));
        assertEquals("EMERALD x1", shown(eve, 1));
        test.run("Eve click 0");
        assertEquals(List.of("diamond"), eve.getMessages());
    }

    @Test
    void animatedItemsChangeFrameAtTheirIntervalWhileOpen() throws Exception {
        // Slot 0 has a 4-tick interval. Slots 1 and 2 need vip.see, which Bob lacks.
        StandInPlayer bob = openFor("Bob", "anim", """
                slots:
                  '0':
                    material: STONE
                    name: Lamp
                    animation: {interval: 4, frames: [{material: RED_WOOL}, {material: LIME_WOOL}]}
                  '1':
                    material: STONE
                    view_requirement: {permission: vip.see}
                    animation: {interval: 2, frames: [{material: RED_WOOL}, {material: LIME_WOOL}]}
                  '2':
                    material: STONE
                    view_requirement: {permission: vip.see}
                    fallback_item: {material: BARRIER, name: Locked}
                    animation: {interval: 2, frames: [{material: RED_WOOL, name: VIP}, {material: LIME_WOOL, name: VIP}]}
                """);
        Inventory menu = top(bob);
        // Frames alternate each interval: LIME_WOOL after 5 ticks, RED_WOOL 4 ticks later. A frame
        // that sets only a material keeps the item's name "Lamp".
        assertEquals("STONE x1 name=\"Lamp\"", shown(bob, 0));
        test.run("wait 5");
        assertEquals("LIME_WOOL x1 name=\"Lamp\"", shown(bob, 0));
        test.run("wait 4");
        assertEquals("RED_WOOL x1 name=\"Lamp\"", shown(bob, 0));
        // Animation does not override a view requirement: slot 1 stays empty and slot 2 keeps its
        // fallback, although both have 2-tick frames.
        assertNull(menu.getItem(1));
        assertEquals("BARRIER x1 name=\"Locked\"", shown(bob, 2));

        // Checks closer together than the interval catch any frame change after the close.
        test.run("Bob close");
        for (int check = 0; check < 3; check++) {
            test.run("wait 2");
            // menu is the Inventory captured before the close, so a changed frame here would mean
            // the animation still writes to a closed menu.
            assertEquals("RED_WOOL x1 name=\"Lamp\"", Out.describe(menu.getItem(0)));
        }
    }

    @Test
    void customItemIdsRenderTheHookedItemAndAreDetectedFromTheHand() throws Exception {
        // Registers custom items under the ids and prefixes the menu YAML uses below.
        test.run("customitem demo:ruby REDSTONE Ruby", "customitem oraxen ruby MAGENTA_DYE Oraxen Ruby",
                "customitem nexo sapphire CYAN_DYE Sapphire");
        StandInPlayer bob = openFor("Bob", "gems", """
                slots:
                  '4': {material: STONE, amount: 2, custom-item-id: "itemsadder:demo:ruby"}
                  '5': {material: STONE, custom-item-id: "oraxen:ruby"}
                  '6': {material: STONE, custom-item-id: "nexo:sapphire"}
                  '7': {material: STONE, custom-item-id: "sapphire"}
                  '8': {material: STONE, custom-item-id: "oraxen:unknown"}
                """);
        // A custom item replaces the slot's material and name, but the slot amount of 2 still
        // applies. The unprefixed id "sapphire" resolves to the registered sapphire, and an
        // unknown id falls back to the slot's own STONE.
        assertEquals("REDSTONE x2 name=\"Ruby\"", shown(bob, 4));
        assertEquals("MAGENTA_DYE x1 name=\"Oraxen Ruby\"", shown(bob, 5));
        assertEquals("CYAN_DYE x1 name=\"Sapphire\"", shown(bob, 6));
        assertEquals("CYAN_DYE x1 name=\"Sapphire\"", shown(bob, 7));
        assertEquals("STONE x1", shown(bob, 8));

        // Ann builds menu "hand" in the editor while holding custom items. The saved
        // custom-item-id keeps the full prefixed id rather than only the plain material.
        test.join("Ann", "op");
        test.run("Ann /amenus create hand", "Ann click 0", "Ann hold oraxen:ruby", "Ann click 6", "Ann click 40",
                "Ann click 1", "Ann hold nexo:sapphire", "Ann click 6", "Ann click 40", "Ann click 45");
        assertEquals("oraxen:ruby", test.savedMenu("hand").getString("slots.0.custom-item-id"));
        assertEquals("nexo:sapphire", test.savedMenu("hand").getString("slots.1.custom-item-id"));
    }
}
