/*
 * Tests click and view requirements on one menu "m" built by menu(). Each argument becomes one
 * slot whose left click says "ok i", so an allowed click is visible. clickEach clicks slots in
 * order and records the last message and sound after each, so a row of denials compares in one
 * assertion. Before each test Steve joins fresh with amenus.use as his only granted node.
 */
package dev.synevia.amenus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.HookedPlugins;
import standin.Out;
import standin.StandInPlayer;

class RequirementRulesTest extends ServerTest {

    StandInPlayer steve;

    @BeforeEach
    void join() {
        steve = test.join("Steve", "amenus.use");
    }

    /**
     * A menu whose slot i holds "Item i" with the i-th extra YAML lines and a left click that
     * says "ok i".
     */
    private void menu(String... extras) throws Exception {
        // Every newline in an extra is followed by four spaces, so multi-line extras stay inside
        // their slot. Size 18 leaves room for the seven slots the first test needs.
        StringBuilder yaml = new StringBuilder("size: 18\nslots:\n");
        for (int i = 0; i < extras.length; i++) {
            yaml.append("  '").append(i).append("':\n    material: DIAMOND\n    name: Item ").append(i)
                    .append("\n    actions: {left_click: ['MESSAGE:ok ").append(i).append("']}\n    ")
                    .append(extras[i].replace("\n", "\n    ")).append('\n');
        }
        test.writeMenu("m", yaml.toString());
        // A cooldown of 0 stops back-to-back clicks from being ignored.
        test.plugin.getConfig().set("click-cooldown-ms", 0);
        test.run("Steve /amenus open m");
    }

    private List<String> clickEach(int count) {
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            test.run("Steve click " + i);
            seen.add(TestServer.last(steve.getMessages()) + " / " + TestServer.last(steve.getSounds()));
        }
        return seen;
    }

    private HookedPlugins hooked() {
        return test.server.getHookedPlugins();
    }

    /**
     * Sums diamonds over every stack, so a cost taken across several stacks is counted in full.
     */
    private int diamonds() {
        return Arrays.stream(steve.getInventory().getContents()).filter(Objects::nonNull)
                .filter(i -> i.getType() == Material.DIAMOND).mapToInt(ItemStack::getAmount).sum();
    }

    /**
     * Reads plain display names of slots 0 and 1, with "" for an empty slot.
     */
    private List<String> names() {
        Inventory top = steve.getOpenInventory().getTopInventory();
        List<String> names = new ArrayList<>();
        for (int slot = 0; slot < 2; slot++) {
            ItemStack item = top.getItem(slot);
            names.add(item == null ? "" : Out.plain(item.getItemMeta().displayName()));
        }
        return names;
    }

    @Test
    void firstFailingCheckPicksTheDenyMessageAndSound() throws Exception {
        // Each slot pairs two checks that both fail, so the message shows which check runs first.
        // The order is permission, level, price, coins, points, item, then the placeholder
        // condition. Every denial uses the default sound.
        menu("requirement: {permission: x.use, level: 5}",
                "requirement: {level: 5, price: 10}",
                "requirement: {price: 10, coinsengine-currency: gems, coinsengine-cost: 3}",
                "requirement: {coinsengine-currency: gems, coinsengine-cost: 3, playerpoints-cost: 2}",
                "requirement: {playerpoints-cost: 2, required-item-material: DIAMOND, required-item-amount: 2}",
                "requirement: {required-item-material: DIAMOND, required-item-amount: 2}",
                "requirement: {papi-condition: '%player_level%'}");
        // Gems are set to 0 so the coins check in slot 3 fails.
        test.run("coins Steve gems 0");
        assertEquals(List.of(
                "You do not have permission to use this. / ENTITY_VILLAGER_NO",
                "You need to be level 5 to use this. / ENTITY_VILLAGER_NO",
                "You need $10.0 to use this. / ENTITY_VILLAGER_NO",
                "You need 3.0 gems to use this. / ENTITY_VILLAGER_NO",
                "You need 2 Points to use this. / ENTITY_VILLAGER_NO",
                "You need 2x DIAMOND to use this. / ENTITY_VILLAGER_NO",
                "You do not meet the requirements to use this. / ENTITY_VILLAGER_NO"), clickEach(7));

        // Granting x.use and level 5 lets slot 0 through, so its action runs.
        test.run("perm Steve x.use", "Steve level 5", "Steve click 0");
        assertEquals("ok 0", TestServer.last(steve.getMessages()));
    }

    @Test
    void everyCostIsDeductedOnSuccess() throws Exception {
        // Every cost is met, so each one is taken: money 20-5=15, gems 10-2=8, points 10-3=7. The
        // ten diamonds come from stacks of 4 and 8, which empties slot 0 and leaves 2.
        menu("requirement: {price: 5, coinsengine-currency: gems, coinsengine-cost: 2, playerpoints-cost: 3, "
                + "required-item-material: DIAMOND, required-item-amount: 10}");
        test.run("money Steve 20", "coins Steve gems 10", "points Steve 10", "Steve give DIAMOND 4", "Steve give DIAMOND 8");
        UUID id = steve.getUniqueId();

        test.run("Steve click 0");
        assertEquals("ok 0", TestServer.last(steve.getMessages()));
        assertEquals(15, hooked().getMoney(id));
        assertEquals(8, hooked().getCoins(id, "gems"));
        assertEquals(7, hooked().getPoints(id));
        assertNull(steve.getInventory().getItem(0));
        assertEquals(2, diamonds());
    }

    @Test
    void viewRequirementsOnBalanceAndPlaceholderHideItemsUntilMet() throws Exception {
        // With no money, min_price 100 fails and shows the Locked fallback. Slot 1's placeholder
        // condition fails with no fallback, so it is empty and clicking it runs nothing.
        menu("view_requirement: {min_price: 100}\nfallback_item: {material: BARRIER, name: Locked}",
                "view_requirement: {papi_condition: '%player_level%'}");
        assertEquals(List.of("Locked", ""), names());
        test.run("Steve click 1");
        assertEquals(List.of(), steve.getMessages());

        // Level 5 and 100 money meet both view requirements, and the menu is reopened to render
        // again.
        test.run("Steve level 5", "money Steve 100", "Steve /amenus open m");
        assertEquals(List.of("Item 0", "Item 1"), names());
    }
}
