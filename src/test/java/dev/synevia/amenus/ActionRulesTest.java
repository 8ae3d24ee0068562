/*
 * Checks how action strings are parsed and written back, and how a running menu carries out its
 * click and open actions: nested menu opens stop at a depth limit, only real clicks fire actions,
 * purchase payloads pick who runs the reward, short balances and unknown menus are refused with a
 * message, and quitting clears per-player state. Each test writes its menus with the menu helper,
 * joins players through the inherited test field, drives them with console-style lines, then reads
 * the open inventory holder and the player's messages. Config values such as click-cooldown-ms are
 * set before the lines that read them.
 */
package dev.synevia.amenus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.synevia.amenus.actions.ActionType;
import dev.synevia.amenus.actions.MenuAction;
import dev.synevia.amenus.gui.holder.RuntimeMenuHolder;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.Console;
import standin.StandInPlayer;

class ActionRulesTest extends ServerTest {

    /**
     * Writes a 9-slot menu with a STONE item in slot 0 that has the given left-click actions;
     * extra is added as raw YAML lines after size. For example, leftClick {"MESSAGE:hit"} gives
     * left_click: ['MESSAGE:hit'], and passing no actions gives [].
     */
    private void menu(String id, String extra, String... leftClick) throws Exception {
        test.writeMenu(id, "size: 9\n" + extra + "\nslots:\n  '0':\n    material: STONE\n    actions:\n      left_click: "
                + (leftClick.length == 0 ? "[]" : "['" + String.join("', '", leftClick) + "']") + "\n");
    }

    /**
     * Null when the top inventory's holder is not a RuntimeMenuHolder, so an editor or a plain
     * inventory reads as no menu.
     */
    private static String openMenuId(StandInPlayer player) {
        return player.getOpenInventory().getTopInventory().getHolder() instanceof RuntimeMenuHolder holder
                ? holder.getMenuData().getId() : null;
    }

    @Test
    void fromStringResolvesAliasesBeforeTypeNames() {
        // The keys cover bracketed, padded, mixed-case and colon-suffixed forms, and each must
        // resolve to the expected type.
        Map<String, ActionType> cases = Map.ofEntries(
                Map.entry("PLAYER", ActionType.RUN_COMMAND),
                Map.entry("[ player ]", ActionType.RUN_COMMAND),
                Map.entry("Run Command", ActionType.RUN_COMMAND),
                Map.entry("RUN_COMMAND:say hi", ActionType.RUN_COMMAND),
                Map.entry("[console]", ActionType.RUN_COMMAND_CONSOLE),
                Map.entry("RUN_COMMAND_CONSOLE:say hi", ActionType.RUN_COMMAND_CONSOLE),
                Map.entry("buy", ActionType.VAULT_PURCHASE),
                Map.entry("coin-engine", ActionType.COINS_ENGINE_PURCHASE),
                Map.entry("points", ActionType.PLAYER_POINTS_PURCHASE),
                Map.entry("bungee", ActionType.SERVER_CONNECT),
                Map.entry("[open]", ActionType.OPEN_MENU),
                Map.entry("close", ActionType.CLOSE_MENU),
                Map.entry("tell", ActionType.MESSAGE),
                Map.entry("playsound", ActionType.SOUND));
        cases.forEach((raw, type) -> assertEquals(type, ActionType.fromString(raw), raw));
        // Null, blank, empty brackets, an unknown word and a hyphenated type name must all resolve
        // to nothing.
        for (String raw : new String[]{null, "", "   ", "[]", "teleport", "RUN-COMMAND:say hi"}) {
            assertNull(ActionType.fromString(raw), raw);
        }
    }

    @Test
    void menuActionsSerializeAndDeserialize() {
        // The type and the payload are each trimmed, colons inside the payload are kept ("warp
        // a:b"), a bare type gets an empty payload, and text with no known type in front becomes a
        // MESSAGE holding the whole trimmed text.
        Map<String, MenuAction> cases = Map.of(
                "CLOSE_MENU", new MenuAction(ActionType.CLOSE_MENU, ""),
                "  RUN_COMMAND :  warp a:b  ", new MenuAction(ActionType.RUN_COMMAND, "warp a:b"),
                "[player]:spawn", new MenuAction(ActionType.RUN_COMMAND, "spawn"),
                "open", new MenuAction(ActionType.OPEN_MENU, ""),
                "hello: world", new MenuAction(ActionType.MESSAGE, "hello: world"),
                " just text ", new MenuAction(ActionType.MESSAGE, "just text"));
        cases.forEach((raw, action) -> assertEquals(action, MenuAction.deserialize(raw), raw));

        // CLOSE_MENU is written without its payload; other payloads are written trimmed.
        assertEquals("CLOSE_MENU", new MenuAction(ActionType.CLOSE_MENU, "ignored").serialize());
        assertEquals("MESSAGE:hi", new MenuAction(ActionType.MESSAGE, "  hi ").serialize());
        // These forms must come back unchanged, including colons and spaces inside the payload.
        for (String raw : new String[]{"CLOSE_MENU", "SERVER_CONNECT:lobby:2", "VAULT_PURCHASE:10 console:say a"}) {
            assertEquals(raw, MenuAction.deserialize(raw).serialize());
        }
    }

    @Test
    void openMenuLoopStopsAtTheDepthLimitAndFreesUpNextTick() throws Exception {
        // hub's click opens a, a's open action opens b, and b's open action opens a again, so
        // without a limit the opens would never end.
        menu("hub", "", "OPEN_MENU:a");
        menu("a", "open-actions: ['OPEN_MENU:b']");
        menu("b", "open-actions: ['OPEN_MENU:a']");
        test.plugin.getConfig().set("max-open-menu-depth", 2);
        test.plugin.getConfig().set("click-cooldown-ms", 0);
        StandInPlayer steve = test.join("Steve", "amenus.use");
        // Each round must end on b with exactly one new message. The second round gives the same
        // result only if the depth count from the first round did not carry over.
        for (int round = 1; round <= 2; round++) {
            test.run("Steve /amenus open hub", "Steve click 0");
            assertEquals("b", openMenuId(steve));
            assertEquals("Menu navigation depth exceeded limit (max 2).", TestServer.last(steve.getMessages()));
            assertEquals(round, steve.getMessages().size());
        }
    }

    @Test
    void nonActionClicksRunNothing() throws Exception {
        // Slot 9 lies outside the 9-slot menu, and NUMBER_KEY and DROP are not action clicks, so
        // none of these three sends "hit". The plain click on slot 0 afterwards does.
        menu("m", "", "MESSAGE:hit");
        test.plugin.getConfig().set("click-cooldown-ms", 0);
        StandInPlayer steve = test.join("Steve", "amenus.use");
        test.run("Steve /amenus open m", "Steve click 9", "Steve click 0 NUMBER_KEY", "Steve click 0 DROP");
        assertEquals(List.of(), steve.getMessages());
        test.run("Steve click 0");
        assertEquals(List.of("hit"), steve.getMessages());
    }

    @Test
    void purchasePayloadsRewardsAndPlaceholders() throws Exception {
        // "player:" and "/" rewards run as the player, while "console:" and bare rewards run from
        // the console. The price "abc" and the fractional points price 1.5 are refused, and
        // %player_level% is filled in both in the price and in the reward.
        menu("m", "",
                "VAULT_PURCHASE:1 player: say p", "VAULT_PURCHASE:1 /say s",
                "VAULT_PURCHASE:1 console: say c", "VAULT_PURCHASE:1 say n",
                "VAULT_PURCHASE:abc say bad", "PLAYER_POINTS_PURCHASE:1.5 say bad",
                "VAULT_PURCHASE:%player_level% say lvl %player_level%", "MESSAGE:at %player_level%");
        StandInPlayer steve = test.join("Steve", "amenus.use");
        test.run("money Steve 20", "points Steve 5", "Steve level 3", "Steve /amenus open m", "Steve click 0");

        // Money goes 20 − 4 × 1.00 − 3.00 (level 3 as the price) = 13. Points stay at 5 because
        // the 1.5 price charges nothing.
        assertEquals(13, test.server.getHookedPlugins().getMoney(steve.getUniqueId()));
        assertEquals(5, test.server.getHookedPlugins().getPoints(steve.getUniqueId()));
        // Reward output begins with "[" and the sender's name, which keeps it apart from the
        // purchase confirmations.
        assertEquals(List.of("[Steve] p", "[Steve] s", "[Server] c", "[Server] n", "[Server] lvl 3"),
                steve.getMessages().stream().filter(m -> m.startsWith("[")).toList());
        String paid = "Purchase successful! (-$1.00)";
        assertEquals(List.of(paid, paid, paid, paid, "Purchase successful! (-$3.00)", "at 3"),
                steve.getMessages().stream().filter(m -> !m.startsWith("[")).toList());
    }

    @Test
    void shortBalancesAndMissingMenusAreRefusedWithAMessage() throws Exception {
        menu("m", "", "VAULT_PURCHASE:10 say vault", "PLAYER_POINTS_PURCHASE:5 say points", "OPEN_MENU:nope");
        StandInPlayer steve = test.join("Steve", "amenus.use");
        // 9.99 is one cent short of 10, and 4 is one point short of 5.
        test.run("money Steve 9.99", "points Steve 4", "Steve /amenus open m", "Steve click 0");

        // Every refused action sends its own message, and the actions after it still run. Balances
        // are untouched, and m stays open because OPEN_MENU found no menu.
        assertEquals(List.of("You need $10.00 to purchase this.", "You need 5 Points to purchase this.",
                "Menu 'nope' was not found."), steve.getMessages());
        assertEquals(9.99, test.server.getHookedPlugins().getMoney(steve.getUniqueId()));
        assertEquals(4, test.server.getHookedPlugins().getPoints(steve.getUniqueId()));
        assertEquals("m", openMenuId(steve));
    }

    /**
     * The player leaves and comes back within the tick of the click, before the depth counter's
     * own one-tick release, so only the clearing on quit can free the counter and the cooldown.
     */
    @Test
    void quitClearsTheOpenMenuDepthAndTheClickCooldown() throws Exception {
        menu("hub", "", "OPEN_MENU:a");
        menu("a", "open-actions: ['OPEN_MENU:b']");
        menu("b", "open-actions: ['OPEN_MENU:a']");
        test.plugin.getConfig().set("max-open-menu-depth", 2);
        // A 60-second cooldown would block the second click unless quitting clears it.
        test.plugin.getConfig().set("click-cooldown-ms", 60_000);
        test.join("Steve", "amenus.use");
        test.run("Steve /amenus open hub");
        for (String line : List.of("Steve click 0", "Steve quit", "join Steve", "perm Steve amenus.use",
                "Steve /amenus open hub", "Steve click 0")) {
            Console.run(test.server, line);
        }
        // The rejoined player holds only the second round's messages. That single depth message
        // shows the cooldown did not block the click and the depth count started again from zero.
        StandInPlayer back = test.player("Steve");
        assertEquals("b", openMenuId(back));
        assertEquals(List.of("Menu navigation depth exceeded limit (max 2)."), back.getMessages());
    }
}
