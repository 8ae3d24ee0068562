/*
 * Animates menu items by running one repeating task per player, every 2 ticks, on the player's
 * entity scheduler. Each run checks that the player is online and still has the same MenuData
 * open, under a RuntimeMenuHolder or SimulationPreviewHolder; if not, the session stops itself. It
 * then moves each animated slot to its next frame when the session's tick counter reaches a
 * multiple of that item's interval, and writes the rendered frame into the captured inventory.
 * Sessions are stored by player UUID in a concurrent map, and starting a new one replaces the old
 * one.
 */
package dev.synevia.amenus.animation;

import dev.synevia.amenus.aMenusPlugin;
import dev.synevia.amenus.data.ItemFrame;
import dev.synevia.amenus.data.MenuData;
import dev.synevia.amenus.data.MenuItemData;
import dev.synevia.amenus.gui.holder.RuntimeMenuHolder;
import dev.synevia.amenus.gui.holder.SimulationPreviewHolder;
import dev.synevia.amenus.scheduler.PlatformScheduler;
import dev.synevia.amenus.scheduler.TaskHandle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class AnimationManager {

    private final aMenusPlugin plugin;
    /**
     * Keyed by player UUID. startAnimation clears any existing entry first, so each player holds
     * at most one session.
     */
    private final Map<UUID, ActiveMenuAnimation> activeAnimations;

    public AnimationManager(@NotNull aMenusPlugin plugin) {
        this.plugin = plugin;
        this.activeAnimations = new ConcurrentHashMap<>();
    }

    public static class ActiveMenuAnimation {
        private final UUID playerUuid;
        private final MenuData menuData;
        private final Inventory inventory;
        /**
         * A slot with no entry counts as frame 0, so the first change moves it to index 1.
         */
        private final Map<Integer, Integer> slotFrameIndices; // Slot index -> Current frame index
        private TaskHandle task;
        /**
         * Grows by 2 on each run, matching the timer period, so it counts ticks since the session
         * began.
         */
        private long tickCounter;

        public ActiveMenuAnimation(@NotNull UUID playerUuid, @NotNull MenuData menuData, @NotNull Inventory inventory) {
            this.playerUuid = playerUuid;
            this.menuData = menuData;
            this.inventory = inventory;
            this.slotFrameIndices = new HashMap<>();
            this.tickCounter = 0L;
        }

        public void setTask(TaskHandle task) {
            this.task = task;
        }

        /**
         * Does nothing if no task has been set yet or the task is already cancelled.
         */
        public void cancel() {
            if (task != null && !task.isCancelled()) {
                task.cancel();
            }
        }
    }

    public void startAnimation(@NotNull Player player, @NotNull MenuData menuData, @NotNull Inventory inventory) {
        UUID uuid = player.getUniqueId();
        
        // Stop any old animation running for this player
        stopAnimation(uuid);

        // Only run if any items in the menu have active animations
        boolean hasAnimations = false;
        // No task is scheduled if no slot is animated, so menus without animations cost nothing
        // per tick.
        for (MenuItemData item : menuData.getSlots().values()) {
            if (item != null && item.hasAnimation()) {
                hasAnimations = true;
                break;
            }
        }
        if (!hasAnimations) {
            return;
        }

        ActiveMenuAnimation session = new ActiveMenuAnimation(uuid, menuData, inventory);

        // Schedule a task every 2 ticks to evaluate frames for each item
        TaskHandle task = PlatformScheduler.runForEntityTimer(plugin, player, () -> {
            Player p = Bukkit.getPlayer(uuid);
            if (p == null || !p.isOnline()) {
                stopAnimation(uuid);
                return;
            }

            // Verify player still has this inventory open
            InventoryView openInv = p.getOpenInventory();
            if (openInv == null || openInv.getTopInventory() == null) {
                stopAnimation(uuid);
                return;
            }

            // Verify it's the active dynamic/preview menu holder
            InventoryHolder holder = openInv.getTopInventory().getHolder();
            boolean valid = false;
            if (holder instanceof RuntimeMenuHolder rmh) {
                // This compares references, so a reopened menu built from a different MenuData
                // instance stops the session even if its content matches.
                if (rmh.getMenuData() == menuData) {
                    valid = true;
                }
            } else if (holder instanceof SimulationPreviewHolder sph) {
                if (sph.getMenuData() == menuData) {
                    valid = true;
                }
            }

            if (!valid) {
                stopAnimation(uuid);
                return;
            }

            // Advance timer
            session.tickCounter += 2L;

            // Evaluate animations for all slots
            for (Map.Entry<Integer, MenuItemData> entry : menuData.getSlots().entrySet()) {
                int slot = entry.getKey();
                MenuItemData baseItem = entry.getValue();
                
                if (baseItem == null || !baseItem.hasAnimation()) continue;

                // The interval has a floor of 2. Because the counter only takes even values, an
                // odd interval fires at its even multiples: an interval of 5 fires at 10 and 20,
                // so every 10 ticks, and an interval of 3 fires every 6 ticks.
                int interval = Math.max(2, baseItem.getAnimationIntervalTicks());
                
                // Advance only on designated interval multiples
                if (session.tickCounter % interval == 0L) {
                    List<ItemFrame> frames = baseItem.getAnimationFrames();
                    if (frames.isEmpty()) continue;

                    // Increase current index
                    int currentIndex = session.slotFrameIndices.getOrDefault(slot, 0);
                    // With 3 frames, the index goes 1, 2, 0, 1, and so on.
                    int nextIndex = (currentIndex + 1) % frames.size();
                    // The index is saved before the view check, so frames keep cycling while the
                    // slot is hidden and resume at the current position when it becomes visible.
                    session.slotFrameIndices.put(slot, nextIndex);

                    ItemFrame frame = frames.get(nextIndex);

                    // Check conditional visibility context
                    // The view requirement is re-evaluated on every frame change. If it fails, the
                    // slot keeps what renderItem drew: the fallback item, or nothing.
                    if (baseItem.getViewRequirement().hasRequirements()) {
                        if (!baseItem.getViewRequirement().passes(plugin, p)) {
                            continue;
                        }
                    }

                    // Render the ItemStack from the frame and update the inventory slot
                    ItemStack rendered = frame.renderFrame(plugin, p, baseItem);
                    // Writes into the inventory captured when the session started, which is the
                    // one confirmed above as still open.
                    inventory.setItem(slot, rendered);
                }
            }
        }, 2L, 2L);

        session.setTask(task);
        // The session is stored after the task exists, and the task stops itself through
        // stopAnimation by UUID.
        activeAnimations.put(uuid, session);
    }

    public void stopAnimation(@NotNull Player player) {
        stopAnimation(player.getUniqueId());
    }

    public void stopAnimation(@NotNull UUID playerUuid) {
        // Removing before cancelling means an unknown UUID, or a second call, does nothing.
        ActiveMenuAnimation session = activeAnimations.remove(playerUuid);
        if (session != null) {
            session.cancel();
        }
    }

    public void stopAll() {
        // Cancels each session's task, then empties the map in one step.
        for (ActiveMenuAnimation session : activeAnimations.values()) {
            session.cancel();
        }
        activeAnimations.clear();
    }
}
