/*
 * Enforces read-only behaviour for inventories held by RuntimeMenuHolder and turns clicks into
 * configured menu actions. Drags inside such a menu and item drops while one is open are cancelled
 * outright. Every click in the menu view is cancelled first; then movement hotkeys, slots outside
 * the top inventory and clicks within the per-player cooldown are dropped. The remaining clicks
 * resolve the slot's item variant for the player and run the action list for the click type. On
 * close, the player's animation is stopped and the menu's close actions are run. The cooldown map
 * is shared with the session cleanup through clearCooldown.
 */
package dev.synevia.amenus.listeners;

import dev.synevia.amenus.aMenusPlugin;
import dev.synevia.amenus.actions.MenuAction;
import dev.synevia.amenus.data.MenuData;
import dev.synevia.amenus.data.MenuItemData;
import dev.synevia.amenus.gui.holder.RuntimeMenuHolder;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.Inventory;
import org.jetbrains.annotations.NotNull;

public class RuntimeMenuListener implements Listener {

    private final aMenusPlugin plugin;
    /**
     * Maps each player's UUID to the time in milliseconds of their last accepted click; an entry
     * stays until clearCooldown removes it.
     */
    private final Map<UUID, Long> clickCooldowns = new ConcurrentHashMap<>();

    public RuntimeMenuListener(@NotNull aMenusPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Block dragging items into custom menus
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof RuntimeMenuHolder) {
            event.setCancelled(true);
            event.setResult(Event.Result.DENY);
        }
    }

    /**
     * Block dropping items while a menu is open
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        // Looks at the top inventory of the player's open view, since that is where a menu would
        // be.
        if (player.getOpenInventory().getTopInventory().getHolder() instanceof RuntimeMenuHolder) {
            event.setCancelled(true);
        }
    }

    /**
     * Main click interceptor
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        Inventory top = event.getInventory();
        if (!(top.getHolder() instanceof RuntimeMenuHolder holder)) return;

        // Always cancel ANY click inside our custom menu (no item movement/duplication ever)
        event.setCancelled(true);
        // Cancelling happens before any filtering, so every early return below still leaves the
        // inventory unchanged.
        event.setResult(Event.Result.DENY);

        // Block movement hotkeys. A shift-click from the bottom player inventory is dropped by the
        // raw-slot check below.
        ClickType clickType = event.getClick();
        InventoryAction action = event.getAction();

        // These hotkey and collect clicks are cancelled above and then return here without running
        // any action.
        if (clickType == ClickType.NUMBER_KEY || clickType == ClickType.SWAP_OFFHAND ||
                clickType == ClickType.DOUBLE_CLICK || clickType == ClickType.DROP ||
                clickType == ClickType.CONTROL_DROP || action == InventoryAction.COLLECT_TO_CURSOR ||
                action == InventoryAction.HOTBAR_SWAP || action == InventoryAction.HOTBAR_MOVE_AND_READD) {
            return;
        }

        try {
            int rawSlot = event.getRawSlot();

            // Verification: slot must be inside custom menu top inventory bounded range
            MenuData menuData = holder.getMenuData();
            // Raw slots from 0 to size minus 1 belong to the menu; in a 27-slot menu, raw slot 30
            // lies in the player's own inventory and is ignored.
            if (rawSlot < 0 || rawSlot >= menuData.getSize()) {
                return;
            }

            // Per-player click cooldown to prevent spam
            long now = System.currentTimeMillis();
            long lastClick = clickCooldowns.getOrDefault(player.getUniqueId(), 0L);
            long cooldownMs = plugin.getConfig().getLong("click-cooldown-ms", 250);
            // The timestamp only advances on an accepted click; with the default of 250 ms, a
            // click at 1200 after one accepted at 1000 is ignored, and the next click is still
            // measured from 1000.
            if (now - lastClick < cooldownMs) {
                return;
            }
            // The cooldown is recorded before the item lookup, so a click on an empty slot also
            // starts a new cooldown window.
            clickCooldowns.put(player.getUniqueId(), now);

            // Get clicked configuration
            MenuItemData baseItem = menuData.getItem(rawSlot);
            if (baseItem == null) return;

            // Resolve the item variant that is active for this player
            MenuItemData activeItem = baseItem.resolveActiveItem(plugin, player);
            if (activeItem == null) return;

            // Evaluate click type matching actions list
            List<MenuAction> actionsToRun;
            // Shift is tested first because a shift-click also counts as a left or right click;
            // middle is tested before right and left for the same reason.
            if (event.isShiftClick()) {
                actionsToRun = activeItem.getShiftClickActions();
            } else if (clickType == ClickType.MIDDLE) {
                actionsToRun = activeItem.getMiddleClickActions();
            } else if (event.isRightClick()) {
                actionsToRun = activeItem.getRightClickActions();
            } else if (event.isLeftClick()) {
                actionsToRun = activeItem.getLeftClickActions();
            } else {
                actionsToRun = Collections.emptyList();
            }

            if (actionsToRun != null && !actionsToRun.isEmpty()) {
                plugin.getActionExecutor().executeActions(player, actionsToRun, activeItem);
            }
        } catch (Throwable t) {
            // Only the exception message is logged, so the click is swallowed and the listener
            // keeps working.
            plugin.getLogger().warning("[aMenus] Unhandled error processing click for " + player.getName() + ": " + t.getMessage());
        }
    }

    /**
     * Cleanup animations and data states on close
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        Inventory inv = event.getInventory();
        if (!(inv.getHolder() instanceof RuntimeMenuHolder holder)) return;

        // Stop animations
        plugin.getAnimationManager().stopAnimation(player.getUniqueId());

        // Run actions on close safely
        if (!holder.getMenuData().getCloseActions().isEmpty()) {
            // Close actions run with the two-argument form, without any item context.
            plugin.getActionExecutor().executeActions(player, holder.getMenuData().getCloseActions());
        }
    }

    public void clearCooldown(@NotNull UUID uuid) {
        clickCooldowns.remove(uuid);
    }
}
