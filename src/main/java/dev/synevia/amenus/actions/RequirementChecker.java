/*
 * Tests a player against an ItemRequirement, collects its costs, and reports a denial. check runs
 * a fixed series of tests and returns the first failure. checkAndNotify wraps check with a deny
 * message and a deny sound. deductCosts is a separate step that takes Vault money, CoinsEngine
 * currency, PlayerPoints and items without testing balances, so callers run a passing check before
 * it. Every economy test reads its hook from the plugin; when a hook is missing or unavailable,
 * that cost is neither tested nor charged.
 */
package dev.synevia.amenus.actions;

import dev.synevia.amenus.aMenusPlugin;
import dev.synevia.amenus.data.ItemRequirement;
import dev.synevia.amenus.util.MessageUtil;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class RequirementChecker {

    private final aMenusPlugin plugin;

    /**
     * There is one value for each test in check; only the first failing test is reported, never a
     * combination.
     */
    public enum CheckResult {
        PASS,
        FAIL_PERMISSION,
        FAIL_LEVEL,
        FAIL_FUNDS,
        FAIL_COINS_ENGINE,
        FAIL_PLAYER_POINTS,
        FAIL_ITEM,
        FAIL_PAPI
    }

    public RequirementChecker(aMenusPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Tests run in a fixed order and stop at the first failure, so a player who lacks both the
     * permission and the level gets FAIL_PERMISSION. A cost or amount of zero or less turns its
     * test off.
     */
    public CheckResult check(@NotNull Player player, @NotNull ItemRequirement req) {
        if (!req.hasRequirements()) {
            return CheckResult.PASS;
        }

        // 1. Permission
        if (req.getPermission() != null && !player.hasPermission(req.getPermission())) {
            return CheckResult.FAIL_PERMISSION;
        }

        // 2. Experience Level
        if (req.getLevel() > 0 && player.getLevel() < req.getLevel()) {
            return CheckResult.FAIL_LEVEL;
        }

        // 3. Vault Economy
        if (req.getPrice() > 0 && plugin.getVaultHook().isAvailable()) {
            if (!plugin.getVaultHook().has(player, req.getPrice())) {
                return CheckResult.FAIL_FUNDS;
            }
        }

        // 4. CoinsEngine
        if (req.getCoinsEngineCurrency() != null && req.getCoinsEngineCost() > 0) {
            // A null or unavailable CoinsEngine hook skips this test instead of failing it; the
            // PlayerPoints test below works the same way.
            if (plugin.getCoinsEngineHook() != null && plugin.getCoinsEngineHook().isAvailable()) {
                if (!plugin.getCoinsEngineHook().hasEnough(player, req.getCoinsEngineCurrency(), req.getCoinsEngineCost())) {
                    return CheckResult.FAIL_COINS_ENGINE;
                }
            }
        }

        // 5. PlayerPoints
        if (req.getPlayerPointsCost() > 0) {
            if (plugin.getPlayerPointsHook() != null && plugin.getPlayerPointsHook().isAvailable()) {
                if (!plugin.getPlayerPointsHook().hasEnough(player, req.getPlayerPointsCost())) {
                    return CheckResult.FAIL_PLAYER_POINTS;
                }
            }
        }

        // 6. Inventory Item Check
        if (req.getRequiredItemMaterial() != null && req.getRequiredItemAmount() > 0) {
            if (!hasItemInInventory(player, req.getRequiredItemMaterial(), req.getRequiredItemAmount())) {
                return CheckResult.FAIL_ITEM;
            }
        }

        // 7. PlaceholderAPI Condition
        if (req.getPapiCondition() != null && !req.getPapiCondition().isEmpty()) {
            // The condition is evaluated only when PlaceholderAPI is enabled and the config key
            // placeholder-api-enabled is true, which is the default; otherwise it passes.
            if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI") && plugin.getConfig().getBoolean("placeholder-api-enabled", true)) {
                // Any result other than the three denial words passes, including text whose
                // placeholders were not replaced. A Throwable thrown during parsing also leaves
                // the condition passing.
                try {
                    String parsed = PlaceholderAPI.setPlaceholders(player, req.getPapiCondition());
                    // "false", "0" or "no" count as a failed condition
                    if (parsed.equalsIgnoreCase("false") || parsed.equalsIgnoreCase("0") || parsed.equalsIgnoreCase("no")) {
                        return CheckResult.FAIL_PAPI;
                    }
                } catch (Throwable e) {
                    // Ignore placeholder parsing issues
                }
            }
        }

        return CheckResult.PASS;
    }

    /**
     * This method withdraws whatever the requirement lists without checking balances first, so it
     * relies on an earlier PASS from check for the same player and requirement.
     */
    public void deductCosts(@NotNull Player player, @NotNull ItemRequirement req) {
        // When the deduct flag is off, the amounts act only as thresholds in check, and nothing is
        // taken.
        if (!req.isDeductOnSuccess()) return;

        // 1. Vault funds
        if (req.getPrice() > 0 && plugin.getVaultHook().isAvailable()) {
            plugin.getVaultHook().withdraw(player, req.getPrice());
        }

        // 2. CoinsEngine withdrawal
        if (req.getCoinsEngineCurrency() != null && req.getCoinsEngineCost() > 0) {
            if (plugin.getCoinsEngineHook() != null && plugin.getCoinsEngineHook().isAvailable()) {
                plugin.getCoinsEngineHook().withdraw(player, req.getCoinsEngineCurrency(), req.getCoinsEngineCost());
            }
        }

        // 3. PlayerPoints withdrawal
        if (req.getPlayerPointsCost() > 0) {
            if (plugin.getPlayerPointsHook() != null && plugin.getPlayerPointsHook().isAvailable()) {
                plugin.getPlayerPointsHook().withdraw(player, req.getPlayerPointsCost());
            }
        }

        // 4. Remove items from player inventory
        if (req.getRequiredItemMaterial() != null && req.getRequiredItemAmount() > 0) {
            removeItemFromInventory(player, req.getRequiredItemMaterial(), req.getRequiredItemAmount());
        }
    }

    /**
     * Returns true on PASS. Otherwise it sends the deny message and plays the deny sound, then
     * returns false, so callers can use the result directly as a gate.
     */
    public boolean checkAndNotify(@NotNull Player player, @NotNull ItemRequirement req) {
        CheckResult result = check(player, req);
        if (result == CheckResult.PASS) {
            return true;
        }

        String message = req.getDenyMessage();
        // A configured deny message replaces the default text for every failure kind.
        if (message == null || message.isEmpty()) {
            // Default fallback messages
            message = switch (result) {
                case FAIL_PERMISSION -> "<#FF3333>You do not have permission to use this.";
                case FAIL_LEVEL -> "<#FF3333>You need to be level <#FFAA00>" + req.getLevel() + " <#FF3333>to use this.";
                case FAIL_FUNDS -> "<#FF3333>You need <#00FF66>$" + req.getPrice() + " <#FF3333>to use this.";
                case FAIL_COINS_ENGINE -> "<#FF3333>You need <#FFAA00>" + req.getCoinsEngineCost() + " " + req.getCoinsEngineCurrency() + " <#FF3333>to use this.";
                case FAIL_PLAYER_POINTS -> "<#FF3333>You need <#FFAA00>" + req.getPlayerPointsCost() + " Points <#FF3333>to use this.";
                case FAIL_ITEM -> "<#FF3333>You need <#00D2FF>" + req.getRequiredItemAmount() + "x " + req.getRequiredItemMaterial().name() + " <#FF3333>to use this.";
                default -> "<#FF3333>You do not meet the requirements to use this.";
            };
        }

        MessageUtil.send(player, message);

        // If no deny sound is set, the sound name ENTITY_VILLAGER_NO is used.
        String sound = (req.getDenySound() != null && !req.getDenySound().isEmpty()) ? req.getDenySound() : "ENTITY_VILLAGER_NO";
        MessageUtil.playSound(player, sound);

        return false;
    }

    /**
     * Adds up the amounts of every stack of the material and returns as soon as the total is
     * enough. For example, with stacks of 40 and 30 and a required 64, it returns true at the
     * second stack, when the total reaches 70.
     */
    private boolean hasItemInInventory(@NotNull Player player, @NotNull Material mat, int amount) {
        int count = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == mat) {
                count += item.getAmount();
                if (count >= amount) {
                    return true;
                }
            }
        }
        return count >= amount;
    }

    /**
     * Clears whole stacks while they fit within the remaining count, then shrinks the stack that
     * is larger than what is left. For example, removing 64 from stacks of 40 and 30 clears the
     * first stack, leaving 24 to remove, then sets the second stack to 6.
     */
    private void removeItemFromInventory(@NotNull Player player, @NotNull Material mat, int amount) {
        int remaining = amount;
        ItemStack[] contents = player.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            if (item != null && item.getType() == mat) {
                if (item.getAmount() <= remaining) {
                    remaining -= item.getAmount();
                    player.getInventory().setItem(i, null);
                } else {
                    item.setAmount(item.getAmount() - remaining);
                    remaining = 0;
                }
                if (remaining <= 0) break;
            }
        }
        // Pushes the changed inventory to the player's client.
        player.updateInventory();
    }
}
