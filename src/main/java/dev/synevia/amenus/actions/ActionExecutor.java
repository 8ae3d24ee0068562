/*
 * Runs a clicked item's action list for a player. executeActions moves onto the player's entity
 * thread, checks the item's click requirements and deducts their costs, then passes each action in
 * order to executeAction, which substitutes placeholders in the payload and switches on its type.
 * The purchase handlers parse the payload, check and withdraw through the matching hook, then run
 * a reward command through executeRewardCommand. OPEN_MENU counts opens per player in a shared map
 * that is decremented one tick later to cap menus opening menus; clearDepth resets that count.
 */
package dev.synevia.amenus.actions;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import dev.synevia.amenus.aMenusPlugin;
import dev.synevia.amenus.data.MenuData;
import dev.synevia.amenus.data.MenuItemData;
import dev.synevia.amenus.gui.RuntimeMenuGUI;
import dev.synevia.amenus.scheduler.PlatformScheduler;
import dev.synevia.amenus.util.MessageUtil;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Executes a list of menu actions for a player when they click an item.
 */
public class ActionExecutor {

    private final aMenusPlugin plugin;
    /**
     * Per-player count of OPEN_MENU opens made within the last tick, keyed by UUID; a missing key
     * means zero. It is a concurrent map because it is updated from tasks scheduled on each
     * player's own thread, and those threads can differ between players.
     */
    private final Map<UUID, Integer> playerCallDepth = new ConcurrentHashMap<>();

    public ActionExecutor(@NotNull aMenusPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Executes the actions for the clicked menu item, rescheduling onto the player's thread if needed.
     *
     * @param player   the player
     * @param actions the ordered list of actions
     * @param itemData the item that was clicked, containing requirements and cost rules
     */
    public void executeActions(@NotNull Player player, @Nullable List<MenuAction> actions, @Nullable MenuItemData itemData) {
        if (actions == null || actions.isEmpty()) {
            return;
        }

        // The whole call is re-queued onto the player's entity thread with the same arguments and
        // this call returns; the re-run then passes this check and continues.
        if (!PlatformScheduler.isEntityThread(player)) {
            PlatformScheduler.runForEntity(plugin, player, () -> executeActions(player, actions, itemData));
            return;
        }

        // Verify Requirements and Cost before performing actions
        if (itemData != null && itemData.getClickRequirement().hasRequirements()) {
            if (!plugin.getRequirementChecker().checkAndNotify(player, itemData.getClickRequirement())) {
                if (itemData.getClickRequirement().isCloseOnDeny()) {
                    player.closeInventory();
                }
                return;
            }
            plugin.getRequirementChecker().deductCosts(player, itemData.getClickRequirement());
        }

        // Actions run in list order on this thread, but console commands are handed to the global
        // scheduler rather than run inline.
        for (MenuAction action : actions) {
            executeAction(player, action);
        }
    }

    /**
     * Overloaded method without item data.
     */
    public void executeActions(@NotNull Player player, @Nullable List<MenuAction> actions) {
        executeActions(player, actions, null);
    }

    private void executeAction(@NotNull Player player, @NotNull MenuAction action) {
        // Placeholders are substituted before the switch, so every action type, including purchase
        // prices and server names, sees the resolved text.
        String payload = formatPayload(player, action.getPayload());

        switch (action.getType()) {
            case RUN_COMMAND: {
                // Only one leading slash is stripped, e.g. '/spawn' becomes 'spawn' and '//wand'
                // becomes '/wand'; a payload of just '/' becomes empty and is skipped.
                String cmd = payload.startsWith("/") ? payload.substring(1) : payload;
                if (!cmd.isEmpty()) {
                    try {
                        // Runs as the player, so the player's own permissions apply; an exception
                        // is logged and the remaining actions still run.
                        player.performCommand(cmd);
                    } catch (Throwable t) {
                        plugin.getLogger().warning("[aMenus] Failed to run player command '" + cmd + "' for " + player.getName() + ": " + t.getMessage());
                    }
                }
                break;
            }

            case RUN_COMMAND_CONSOLE: {
                String cmd = payload.startsWith("/") ? payload.substring(1) : payload;
                if (!cmd.isEmpty()) {
                    // Console commands go through the global scheduler instead of the player's
                    // thread; cmd is effectively final so the lambda can capture it.
                    PlatformScheduler.runGlobal(plugin, () -> {
                        try {
                            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
                        } catch (Throwable t) {
                            plugin.getLogger().warning("[aMenus] Failed to run console command '" + cmd + "' for " + player.getName() + ": " + t.getMessage());
                        }
                    });
                }
                break;
            }

            case OPEN_MENU:
                handleOpenMenu(player, payload);
                break;

            case CLOSE_MENU:
                player.closeInventory();
                break;

            case MESSAGE:
                MessageUtil.send(player, payload);
                break;

            case SOUND:
                MessageUtil.playSound(player, payload);
                break;

            case VAULT_PURCHASE:
                handleVaultPurchase(player, payload);
                break;

            case COINS_ENGINE_PURCHASE:
                handleCoinsEnginePurchase(player, payload);
                break;

            case PLAYER_POINTS_PURCHASE:
                handlePlayerPointsPurchase(player, payload);
                break;

            case SERVER_CONNECT:
                handleServerConnect(player, payload);
                break;
        }
    }

    private void handleVaultPurchase(@NotNull Player player, @NotNull String payload) {
        String prefix = plugin.getMessages().getString("prefix", "");

        if (!plugin.getVaultHook().isAvailable()) {
            MessageUtil.sendPrefixed(player, prefix, "<#FF3333>Economy system (Vault) is not available on this server.");
            MessageUtil.playSound(player, "ENTITY_VILLAGER_NO");
            return;
        }

        // Payload is 'price [reward]', split on whitespace into at most two parts so the reward
        // keeps its spaces: '250 console:give Steve diamond 1' yields price 250.0 and reward
        // 'console:give Steve diamond 1'. An empty payload splits into one empty part, which fails
        // the number parse and is logged.
        String[] parts = payload.trim().split("\\s+", 2);
        if (parts.length == 0) {
            return;
        }

        double price;
        try {
            price = Double.parseDouble(parts[0]);
        } catch (NumberFormatException e) {
            plugin.getLogger().warning("[aMenus] Invalid price in VAULT_PURCHASE action: " + parts[0]);
            return;
        }

        String reward = parts.length > 1 ? parts[1] : "";

        // The balance is checked before withdrawing so the player gets a message naming the price;
        // if withdraw then returns false, no message is sent and no reward runs.
        if (!plugin.getVaultHook().has(player, price)) {
            MessageUtil.sendPrefixed(player, prefix, "<#FF3333>You need <#FFAA00>$" + String.format("%.2f", price) + " <#FF3333>to purchase this.");
            MessageUtil.playSound(player, "ENTITY_VILLAGER_NO");
            return;
        }

        if (plugin.getVaultHook().withdraw(player, price)) {
            // The reward command is started before the success message and sound.
            executeRewardCommand(player, reward);
            MessageUtil.sendPrefixed(player, prefix, "<#00FF66>Purchase successful! <#A0AAB2>(-<#FFAA00>$" + String.format("%.2f", price) + "<#A0AAB2>)");
            MessageUtil.playSound(player, "ENTITY_PLAYER_LEVELUP");
        }
    }

    private void handleCoinsEnginePurchase(@NotNull Player player, @NotNull String payload) {
        String prefix = plugin.getMessages().getString("prefix", "");

        if (!plugin.getCoinsEngineHook().isAvailable()) {
            MessageUtil.sendPrefixed(player, prefix, "<#FF3333>CoinsEngine is not available on this server.");
            MessageUtil.playSound(player, "ENTITY_VILLAGER_NO");
            return;
        }

        // Payload is 'currency amount [reward]' split into at most three parts: 'gems 10 /kit vip'
        // gives currency 'gems', amount 10.0 and reward '/kit vip', run as the player command 'kit
        // vip'. Fewer than two tokens is logged as a format error.
        String[] parts = payload.trim().split("\\s+", 3);
        if (parts.length < 2) {
            plugin.getLogger().warning("[aMenus] Invalid format for COINS_ENGINE_PURCHASE action: " + payload);
            return;
        }

        String currency = parts[0];
        double amount;
        try {
            amount = Double.parseDouble(parts[1]);
        } catch (NumberFormatException e) {
            plugin.getLogger().warning("[aMenus] Invalid amount in COINS_ENGINE_PURCHASE action: " + parts[1]);
            return;
        }

        String reward = parts.length > 2 ? parts[2] : "";

        // Same check-then-withdraw order as the Vault purchase, with the currency name shown in
        // the denial message.
        if (!plugin.getCoinsEngineHook().hasEnough(player, currency, amount)) {
            MessageUtil.sendPrefixed(player, prefix, "<#FF3333>You need <#FFAA00>" + String.format("%.2f", amount) + " " + currency + " <#FF3333>to purchase this.");
            MessageUtil.playSound(player, "ENTITY_VILLAGER_NO");
            return;
        }

        if (plugin.getCoinsEngineHook().withdraw(player, currency, amount)) {
            executeRewardCommand(player, reward);
            MessageUtil.sendPrefixed(player, prefix, "<#00FF66>Purchase successful! <#A0AAB2>(-<#FFAA00>" + String.format("%.2f", amount) + " " + currency + "<#A0AAB2>)");
            MessageUtil.playSound(player, "ENTITY_PLAYER_LEVELUP");
        }
    }

    private void handlePlayerPointsPurchase(@NotNull Player player, @NotNull String payload) {
        String prefix = plugin.getMessages().getString("prefix", "");

        if (!plugin.getPlayerPointsHook().isAvailable()) {
            MessageUtil.sendPrefixed(player, prefix, "<#FF3333>PlayerPoints is not available on this server.");
            MessageUtil.playSound(player, "ENTITY_VILLAGER_NO");
            return;
        }

        // Payload is 'points [reward]'; points must be a whole number, so '5.5' or '100.0' fails
        // parsing and is logged rather than rounded.
        String[] parts = payload.trim().split("\\s+", 2);
        if (parts.length == 0) {
            return;
        }

        int points;
        try {
            points = Integer.parseInt(parts[0]);
        } catch (NumberFormatException e) {
            plugin.getLogger().warning("[aMenus] Invalid points in PLAYER_POINTS_PURCHASE action: " + parts[0]);
            return;
        }

        String reward = parts.length > 1 ? parts[1] : "";

        if (!plugin.getPlayerPointsHook().hasEnough(player, points)) {
            MessageUtil.sendPrefixed(player, prefix, "<#FF3333>You need <#FFAA00>" + points + " Points <#FF3333>to purchase this.");
            MessageUtil.playSound(player, "ENTITY_VILLAGER_NO");
            return;
        }

        if (plugin.getPlayerPointsHook().withdraw(player, points)) {
            executeRewardCommand(player, reward);
            MessageUtil.sendPrefixed(player, prefix, "<#00FF66>Purchase successful! <#A0AAB2>(-<#FFAA00>" + points + " Points<#A0AAB2>)");
            MessageUtil.playSound(player, "ENTITY_PLAYER_LEVELUP");
        }
    }

    /**
     * Chooses who runs the reward by prefix: 'player:spawn' and '/spawn' both run 'spawn' as the
     * player on the current thread, 'console:say hi' runs 'say hi' from console, and text with no
     * recognised prefix also goes to the console. The console path goes through the global
     * scheduler and logs failures; an empty reward does nothing.
     */
    private void executeRewardCommand(@NotNull Player player, @NotNull String reward) {
        if (reward.isEmpty()) {
            return;
        }

        if (reward.startsWith("/") || reward.startsWith("player:")) {
            // 'player:' is tested before '/', so only one of the two prefixes is removed from the
            // reward.
            String cmd = reward.startsWith("player:") ? reward.substring(7).trim() : (reward.startsWith("/") ? reward.substring(1) : reward);
            player.performCommand(cmd);
        } else {
            String consoleCmd = reward.startsWith("console:") ? reward.substring(8).trim() : reward;
            PlatformScheduler.runGlobal(plugin, () -> {
                try {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), consoleCmd);
                } catch (Throwable t) {
                    plugin.getLogger().warning("[aMenus] Failed to run console reward command '" + consoleCmd + "': " + t.getMessage());
                }
            });
        }
    }

    /**
     * Sends the proxy 'Connect' request on the BungeeCord channel as two UTF strings, the
     * subchannel name and then the trimmed target server. The channel must already be registered
     * for outgoing use, which onEnable does; blank targets are ignored and send errors are logged.
     */
    private void handleServerConnect(@NotNull Player player, @NotNull String targetServer) {
        String server = targetServer.trim();
        if (server.isEmpty()) {
            return;
        }

        try {
            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            out.writeUTF("Connect");
            out.writeUTF(server);
            player.sendPluginMessage(plugin, "BungeeCord", out.toByteArray());
        } catch (Throwable t) {
            plugin.getLogger().warning("[aMenus] Failed to send player " + player.getName() + " to server " + server + ": " + t.getMessage());
        }
    }

    /**
     * Caps menus opening menus: the depth counts opens made for this player that are less than one
     * tick old. With the default maximum of 5, the sixth open within the same tick is refused with
     * the recursion-limit message.
     */
    private void handleOpenMenu(@NotNull Player player, @NotNull String targetMenuName) {
        UUID uuid = player.getUniqueId();
        int currentDepth = playerCallDepth.getOrDefault(uuid, 0);
        // Read on each call, so a config reload changes the limit; a configured value of 0 or less
        // blocks every OPEN_MENU.
        int maxDepth = plugin.getConfig().getInt("max-open-menu-depth", 5);

        if (currentDepth >= maxDepth) {
            String prefix = plugin.getMessages().getString("prefix", "");
            String limitMsg = plugin.getMessages().getString("editor.recursion-limit", "<#E63946>Menu navigation depth exceeded limit (max {max}).")
                    .replace("{max}", String.valueOf(maxDepth));
            MessageUtil.sendPrefixed(player, prefix, limitMsg);
            if (plugin.getConfig().getBoolean("debug", false)) {
                plugin.getLogger().warning("Blocked recursive OPEN_MENU call for player " + player.getName() + " to menu: " + targetMenuName);
            }
            return;
        }

        // An unknown menu name is reported to the player and does not raise the depth.
        MenuData targetMenu = plugin.getMenuRepository().getMenu(targetMenuName);
        if (targetMenu == null) {
            String prefix = plugin.getMessages().getString("prefix", "");
            String notFoundMsg = plugin.getMessages().getString("commands.menu-not-found", "<#E63946>Menu '{menu}' not found.")
                    .replace("{menu}", targetMenuName);
            MessageUtil.sendPrefixed(player, prefix, notFoundMsg);
            return;
        }

        // Depth is raised before opening, so any OPEN_MENU that runs while this menu is opening
        // sees the higher count.
        playerCallDepth.put(uuid, currentDepth + 1);
        // The decrement is scheduled in finally, so a failed open still gives back its slot.
        try {
            RuntimeMenuGUI.open(plugin, player, targetMenu);
        } finally {
            // Keep the raised depth for 1 tick, then decrement the depth count.
            PlatformScheduler.runForEntityLater(plugin, player, () -> {
                // The default of 1 yields 0 when clearDepth has already removed the entry, so the
                // key is dropped rather than going negative; depth 2 becomes 1 and is stored,
                // depth 1 becomes 0 and is removed.
                int depth = playerCallDepth.getOrDefault(uuid, 1) - 1;
                if (depth <= 0) {
                    playerCallDepth.remove(uuid);
                } else {
                    playerCallDepth.put(uuid, depth);
                }
            }, 1L);
        }
    }

    /**
     * Clears recursion depth for a player.
     */
    public void clearDepth(@NotNull UUID uuid) {
        playerCallDepth.remove(uuid);
    }

    @NotNull
    private String formatPayload(@NotNull Player player, @NotNull String raw) {
        String name = player.getName();
        String uuid = player.getUniqueId().toString();

        // Both the brace and percent spellings of player, player_name and player_uuid are replaced
        // here, before PlaceholderAPI, so they work without it and PlaceholderAPI never receives
        // them.
        String processed = raw
                .replace("{player}", name)
                .replace("{player_name}", name)
                .replace("{player_uuid}", uuid)
                .replace("%player%", name)
                .replace("%player_name%", name)
                .replace("%player_uuid%", uuid);

        // Apply PlaceholderAPI if installed and enabled in settings configuration
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI") && plugin.getConfig().getBoolean("placeholder-api-enabled", true)) {
            try {
                processed = PlaceholderAPI.setPlaceholders(player, processed);
            } catch (Throwable ignored) {
                // Silently suppress runtime API bridge failure
            }
        }

        return processed;
    }
}
