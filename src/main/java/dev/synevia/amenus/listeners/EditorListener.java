/*
 * Turns clicks, drags, drops and closes in the menu editor's GUIs into edits on an EditorSession's
 * working copy of a MenuData. onInventoryClick picks a handler by the type of the top inventory's
 * holder and cancels the click. Each handler reads the session, target slot, item and click type
 * from that holder, changes the working copy, then reopens the same GUI or another one so it shows
 * the change. Text values come from chat prompts whose callbacks capture that state and reopen a
 * GUI on input or cancel. In this listener, only the Save control writes the menu to disk.
 */
package dev.synevia.amenus.listeners;

import dev.synevia.amenus.aMenusPlugin;
import dev.synevia.amenus.actions.ActionType;
import dev.synevia.amenus.actions.MenuAction;
import dev.synevia.amenus.data.ItemFrame;
import dev.synevia.amenus.data.ItemRequirement;
import dev.synevia.amenus.data.ItemViewRequirement;
import dev.synevia.amenus.data.MenuData;
import dev.synevia.amenus.data.MenuItemData;
import dev.synevia.amenus.editor.EditorSession;
import dev.synevia.amenus.editor.prompt.PromptCallback;
import dev.synevia.amenus.gui.ActionEditorGUI;
import dev.synevia.amenus.gui.ClickTypeSelectorGUI;
import dev.synevia.amenus.gui.CurrencySelectorGUI;
import dev.synevia.amenus.gui.EditorGUI;
import dev.synevia.amenus.gui.LayoutTemplateGUI;
import dev.synevia.amenus.gui.MaterialSelectorGUI;
import dev.synevia.amenus.gui.RequirementEditorGUI;
import dev.synevia.amenus.gui.RuntimeMenuGUI;
import dev.synevia.amenus.gui.SimulationPreviewGUI;
import dev.synevia.amenus.gui.SlotContextMenuGUI;
import dev.synevia.amenus.gui.SoundBrowserGUI;
import dev.synevia.amenus.gui.holder.ActionEditorHolder;
import dev.synevia.amenus.gui.holder.ClickTypeSelectorHolder;
import dev.synevia.amenus.gui.holder.ContextMenuHolder;
import dev.synevia.amenus.gui.holder.CurrencySelectorHolder;
import dev.synevia.amenus.gui.holder.EditorHolder;
import dev.synevia.amenus.gui.holder.LayoutTemplateHolder;
import dev.synevia.amenus.gui.holder.MaterialSelectorHolder;
import dev.synevia.amenus.gui.holder.MenuHolder;
import dev.synevia.amenus.gui.holder.RequirementEditorHolder;
import dev.synevia.amenus.gui.holder.SimulationPreviewHolder;
import dev.synevia.amenus.gui.holder.SoundBrowserHolder;
import dev.synevia.amenus.importer.DeluxeMenusImporter;
import dev.synevia.amenus.scheduler.PlatformScheduler;
import dev.synevia.amenus.templates.TemplateManager;
import dev.synevia.amenus.util.MessageUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Holds only the plugin reference. Every handler reads messages, config, managers and the
 * repository through it on each click instead of caching them here, so changed message or sound
 * keys are picked up on the next click.
 */
public class EditorListener implements Listener {

    private final aMenusPlugin plugin;

    public EditorListener(@NotNull aMenusPlugin plugin) {
        this.plugin = plugin;
    }

    // Cancel drag distribution inside editors/menus
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onInventoryDrag(InventoryDragEvent event) {
        // On a drag event, getInventory() is the top inventory of the open view. A drag that
        // touches only the player's own slots is therefore cancelled too while such a menu is
        // open, and no item is spread across the editor's slots.
        if (event.getInventory().getHolder() instanceof MenuHolder) {
            event.setCancelled(true);
        }
    }

    // Cancel item drops while a menu is open
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        // A drop event carries no inventory of its own, so the open view's top inventory is
        // checked instead. This blocks dropping an item with the drop key while such a menu is
        // open, whichever hotbar slot is selected.
        if (player.getOpenInventory().getTopInventory().getHolder() instanceof MenuHolder) {
            event.setCancelled(true);
        }
    }

    // ===================== Runtime Simulation Preview Close Hook =====================

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onInventoryClose(InventoryCloseEvent event) {
        // Runs only when the closed inventory belongs to a simulation preview and the one closing
        // it is a player. The pattern variables supply the holder and the player for the steps
        // below.
        if (event.getInventory().getHolder() instanceof SimulationPreviewHolder holder && event.getPlayer() instanceof Player player) {
            // The animation manager is told to stop this player's animation before anything is
            // reopened.
            plugin.getAnimationManager().stopAnimation(player);
            // Reopening the editor is handed to PlatformScheduler.runForEntity instead of being
            // done inside the close event. The task is tied to the player, and the session check
            // runs inside it, when the task runs.
            PlatformScheduler.runForEntity(plugin, player, () -> {
                // If the player no longer has an editor session when the task runs, for example
                // because Save or Discard ended it, the preview just closes and no editor opens.
                if (plugin.getEditorManager().isInSession(player.getUniqueId())) {
                    // holder.getSession() is the same EditorSession the preview was opened with,
                    // so edits made before the preview are still in the reopened editor.
                    EditorGUI.open(plugin, player, holder.getSession());
                }
            });
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onInventoryClick(InventoryClickEvent event) {
        // Only players are handled; other clickers pass through untouched. getInventory() is the
        // top inventory of the view, so a click in the player's own inventory below one of these
        // menus is also routed here and cancelled. Each handler tells the two areas apart by raw
        // slot.
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // 1. Handle Editor Menu Clicks
        if (event.getInventory().getHolder() instanceof EditorHolder holder) {
            // Cancelling comes before any handler logic, as it does in every branch below. No item
            // moves, whether or not the handler finds a button at the clicked slot, and the
            // handlers only read the click and reopen GUIs.
            event.setCancelled(true);
            handleEditorClick(event, player, holder);
            return;
        }

        // 2. Handle Context Menu Clicks
        if (event.getInventory().getHolder() instanceof ContextMenuHolder contextHolder) {
            event.setCancelled(true);
            handleContextMenuClick(event, player, contextHolder);
            return;
        }

        // 3. Handle Requirement Editor Menu Clicks
        if (event.getInventory().getHolder() instanceof RequirementEditorHolder requirementHolder) {
            event.setCancelled(true);
            handleRequirementEditorClick(event, player, requirementHolder);
            return;
        }

        // 4. Handle Action Editor Menu Clicks
        if (event.getInventory().getHolder() instanceof ActionEditorHolder actionHolder) {
            event.setCancelled(true);
            handleActionEditorClick(event, player, actionHolder);
            return;
        }

        // 5. Handle Material Selector Clicks
        if (event.getInventory().getHolder() instanceof MaterialSelectorHolder materialHolder) {
            event.setCancelled(true);
            handleMaterialSelectorClick(event, player, materialHolder);
            return;
        }

        // 6. Handle Layout Template Palette Clicks
        if (event.getInventory().getHolder() instanceof LayoutTemplateHolder layoutHolder) {
            event.setCancelled(true);
            handleLayoutTemplateClick(event, player, layoutHolder);
            return;
        }

        // 7. Handle CoinsEngine Currency Selector Clicks
        if (event.getInventory().getHolder() instanceof CurrencySelectorHolder currencyHolder) {
            event.setCancelled(true);
            handleCurrencySelectorClick(event, player, currencyHolder);
            return;
        }

        // 8. Handle Click Type Selector Clicks
        if (event.getInventory().getHolder() instanceof ClickTypeSelectorHolder clickTypeHolder) {
            event.setCancelled(true);
            handleClickTypeSelectorClick(event, player, clickTypeHolder);
            return;
        }

        // 9. Handle Sound Browser Clicks
        if (event.getInventory().getHolder() instanceof SoundBrowserHolder soundHolder) {
            event.setCancelled(true);
            handleSoundBrowserClick(event, player, soundHolder);
            return;
        }

        // 10. Handle Simulation Preview Interaction Clicks
        if (event.getInventory().getHolder() instanceof SimulationPreviewHolder simulationHolder) {
            // Preview clicks are cancelled as well, so the previewed items cannot be taken out
            // while their actions run.
            event.setCancelled(true);
            handleSimulationPreviewClick(event, player, simulationHolder);
            return;
        }
    }

    /**
     * Handles the main editor grid. The raw slot falls into one of three zones, checked in this
     * order: the player's own inventory, the editor's bottom control row, then the menu slots
     * above it. In a 54-slot editor, raw 54 and up is the player's inventory, 45-53 is the control
     * bar and 0-44 are menu slots.
     */
    private void handleEditorClick(InventoryClickEvent event, Player player, EditorHolder holder) {
        EditorSession session = holder.getSession();
        // workingCopy is the session's in-memory MenuData. Every branch below edits it, and the
        // prompt callbacks capture it, so a value typed in chat later still lands in this same
        // copy.
        MenuData workingCopy = session.getWorkingCopy();
        int rawSlot = event.getRawSlot();
        int invSize = event.getInventory().getSize();
        // Example: a 36-slot editor gives controlBarStart 27, so raw slots 27-35 are control
        // buttons and 0-26 are menu slots.
        int controlBarStart = invSize - 9; // bottom 9 slots are the control bar
        String prefix = plugin.getMessages().getString("prefix", "");

        // --- Player Inventory Click (Bottom part) ---
        if (rawSlot >= invSize) {
            // A click on an empty or AIR slot of the player's inventory does nothing, so the
            // clipboard keeps whatever it held before.
            ItemStack clickedItem = event.getCurrentItem();
            if (clickedItem != null && clickedItem.getType() != Material.AIR) {
                // Copy to internal clipboard
                session.setClipboardItem(MenuItemData.fromItemStack(clickedItem));
                MessageUtil.playSound(player, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
                MessageUtil.sendPrefixed(player, prefix, "<#00FFAA>Item <#FFFFFF>" + clickedItem.getType().name() + " <#00FFAA>copied! Click any slot above to place it.");
            }
            return;
        }

        // --- Control Bar Click (Bottom row) ---
        if (rawSlot >= controlBarStart) {
            // controlOffset counts 0-8 from the left edge of the row; raw 49 in a 54-slot editor
            // is offset 4. What each offset does comes from EditorGUI's CONTROL_* constants. An
            // offset with no case falls out of the switch and does nothing.
            int controlOffset = rawSlot - controlBarStart;
            switch (controlOffset) {
                case EditorGUI.CONTROL_SAVE_SLOT_OFFSET: // Save & Exit
                    String menuId = workingCopy.getId();
                    // Optimistic Lock check
                    if (plugin.getMenuRepository().isFileModifiedExternally(menuId, session.getFileLastModifiedAtOpen())) {
                        // The first Save after such a change only sets the warned flag and returns
                        // without writing. A later Save that finds isConflictWarned true falls
                        // through and overwrites. How long the flag stays set is kept by the
                        // session, not here.
                        if (!session.isConflictWarned()) {
                            session.triggerConflictWarning();
                            String warningMsg = plugin.getMessages().getString("editor.conflict-warning", "<#E63946>Warning: Menu was modified on disk! Click Save again within 10s to force overwrite.");
                            MessageUtil.sendPrefixed(player, prefix, warningMsg);
                            MessageUtil.playSound(player, plugin.getConfig().getString("sounds.error", "ENTITY_VILLAGER_NO"));
                            return;
                        }
                    }

                    // saveMenu reports success as a boolean. The session is ended and the
                    // inventory closed only on success. On failure both stay, so the player can
                    // retry or keep editing without losing the working copy.
                    boolean saved = plugin.getMenuRepository().saveMenu(workingCopy);
                    if (saved) {
                        // endSession runs before closeInventory, so the session is already gone
                        // when the close of this editor is processed.
                        plugin.getEditorManager().endSession(player.getUniqueId());
                        player.closeInventory();
                        String savedMsg = plugin.getMessages().getString("commands.menu-saved", "<#00FFAA>Menu '{menu}' saved successfully!").replace("{menu}", menuId);
                        MessageUtil.sendPrefixed(player, prefix, savedMsg);
                        MessageUtil.playSound(player, plugin.getConfig().getString("sounds.save", "ENTITY_PLAYER_LEVELUP"));
                    } else {
                        MessageUtil.sendPrefixed(player, prefix, "<#E63946>Failed to save menu file atomically.");
                        MessageUtil.playSound(player, plugin.getConfig().getString("sounds.error", "ENTITY_VILLAGER_NO"));
                    }
                    break;

                case EditorGUI.CONTROL_TRIGGERS_SLOT_OFFSET: // Menu Open Actions
                    // Right-click edits the menu's close actions; any other click edits its open
                    // actions. The slot -1 and null item mark a menu-level list, and because the
                    // item is null the action editor's Back button returns to this grid.
                    if (event.isRightClick()) {
                        ActionEditorGUI.open(plugin, player, session, -1, null, ActionEditorGUI.TYPE_MENU_CLOSE);
                    } else {
                        ActionEditorGUI.open(plugin, player, session, -1, null, ActionEditorGUI.TYPE_MENU_OPEN);
                    }
                    break;

                case EditorGUI.CONTROL_TITLE_SLOT_OFFSET: // Change Title
                    String header = plugin.getMessages().getString("prompts.set-title.header", "<#00FFAA>Type the new menu title in chat:");
                    String subtext = plugin.getMessages().getString("prompts.set-title.subtext", "<gray>Type 'cancel' to abort.");
                    // The prompt takes the player out of the GUI for chat input. Both callbacks
                    // reopen the editor with the same session, so the player returns to the grid
                    // on input and on cancel. The typed text becomes the title exactly as written,
                    // tags included.
                    plugin.getChatPromptManager().startPrompt(player, header, subtext, new PromptCallback() {
                        @Override
                        public void onInput(@NotNull Player p, @NotNull String input) {
                            workingCopy.setTitle(input);
                            String successMsg = plugin.getMessages().getString("prompts.set-title.success", "<#00FFAA>Menu title updated to: <#FFFFFF>{value}").replace("{value}", input);
                            MessageUtil.sendPrefixed(p, prefix, successMsg);
                            EditorGUI.open(plugin, p, session); // Reopen GUI on return
                        }

                        @Override
                        public void onCancel(@NotNull Player p) {
                            EditorGUI.open(plugin, p, session); // Reopen GUI on cancel
                        }
                    });
                    break;

                case EditorGUI.CONTROL_RESIZE_SLOT_OFFSET: // Resize Menu Row
                    int currentSize = workingCopy.getSize();
                    int newSize;
                    // Sizes move in whole rows of 9 and are clamped to 9-54. Right-click on 27
                    // gives 18, and left-click on 27 gives 36. At the limits, right on 9 or left
                    // on 54, newSize equals currentSize, so no message, sound or reopen happens.
                    if (event.isRightClick()) {
                        newSize = Math.max(9, currentSize - 9);
                    } else {
                        newSize = Math.min(54, currentSize + 9);
                    }
                    if (newSize != currentSize) {
                        workingCopy.setSize(newSize);
                        String resizeMsg = plugin.getMessages().getString("editor.resized", "<#00FFAA>Menu resized to <#FFFFFF>{size} <#00FFAA>slots.").replace("{size}", String.valueOf(newSize));
                        MessageUtil.sendPrefixed(player, prefix, resizeMsg);
                        MessageUtil.playSound(player, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
                        // A Bukkit inventory's size is fixed when it is created, so the editor has
                        // to be built again to show the new number of rows.
                        EditorGUI.open(plugin, player, session); // Reopen GUI to adjust layout slots
                    }
                    break;

                case EditorGUI.CONTROL_OPEN_CMD_SLOT_OFFSET: // Set Command Aliases
                    String cmdHeader = plugin.getMessages().getString("prompts.set-open-command.header", "<#00FFAA>Type open command alias(es) separated by space:");
                    String cmdSubtext = plugin.getMessages().getString("prompts.set-open-command.subtext", "<gray>Example: <#FFD700>shop menu store<gray>. Type 'clear' to remove, 'cancel' to abort.");
                    plugin.getChatPromptManager().startPrompt(player, cmdHeader, cmdSubtext, new PromptCallback() {
                        @Override
                        public void onInput(@NotNull Player p, @NotNull String input) {
                            // 'clear' in any letter case empties the current alias list in place;
                            // any other input replaces the list. Every slash is removed and the
                            // rest is split on runs of whitespace: '/shop  store' gives [shop,
                            // store], which is echoed as '/shop, /store'.
                            if (input.equalsIgnoreCase("clear")) {
                                workingCopy.getOpenCommands().clear();
                                MessageUtil.sendPrefixed(p, prefix, "<#00FFAA>Cleared open command aliases.");
                            } else {
                                String[] aliases = input.replace("/", "").split("\\s+");
                                workingCopy.setOpenCommands(Arrays.asList(aliases));
                                MessageUtil.sendPrefixed(p, prefix, "<#00FFAA>Open command aliases set to: <#FFFFFF>/" + String.join(", /", aliases));
                            }
                            EditorGUI.open(plugin, p, session);
                        }

                        @Override
                        public void onCancel(@NotNull Player p) {
                            EditorGUI.open(plugin, p, session);
                        }
                    });
                    break;

                case EditorGUI.CONTROL_PRESETS_SLOT_OFFSET: // Layout Presets Palette
                    LayoutTemplateGUI.open(plugin, player, session);
                    MessageUtil.playSound(player, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
                    break;

                case EditorGUI.CONTROL_PAGE_SLOT_OFFSET: // Multi-Page Toggle Button
                    // Only a 54-slot menu is split over two editor pages, since the editor also
                    // needs one row for its control bar. For smaller menus the same button opens
                    // the runtime view of the working copy instead.
                    if (workingCopy.getSize() == 54) {
                        // Toggle pages (0 or 1)
                        // The holder records the page shown; the editor reopens on the other one.
                        EditorGUI.open(plugin, player, session, holder.getPage() == 0 ? 1 : 0);
                        MessageUtil.playSound(player, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
                    } else {
                        // Quick open runtime preview
                        player.closeInventory();
                        RuntimeMenuGUI.open(plugin, player, workingCopy);
                        MessageUtil.playSound(player, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
                    }
                    break;

                case EditorGUI.CONTROL_SIMULATION_SLOT_OFFSET: // Simulation Preview
                    // The preview reuses this session. Closing it is handled by onInventoryClose
                    // above, which reopens this editor.
                    SimulationPreviewGUI.open(plugin, player, session);
                    MessageUtil.playSound(player, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
                    break;

                case EditorGUI.CONTROL_DISCARD_SLOT_OFFSET: // Discard / Exit
                    // Nothing is saved on this path. The session is ended and the working copy is
                    // never written to disk.
                    plugin.getEditorManager().endSession(player.getUniqueId());
                    player.closeInventory();
                    String discardMsg = plugin.getMessages().getString("editor.discarded", "<#E63946>Editor changes discarded.");
                    MessageUtil.sendPrefixed(player, prefix, discardMsg);
                    MessageUtil.playSound(player, plugin.getConfig().getString("sounds.delete", "ENTITY_ITEM_BREAK"));
                    break;
            }
            // Every control-bar click returns here, so a control offset never reaches the slot
            // handling below.
            return;
        }

        // --- Top Inventory Slot Click ---
        // Page 1 shows menu slots 45-53 in display slots 0-8; its filler rows hold no menu slot.
        int clickedSlot = holder.getPage() == 1 ? rawSlot + 45 : rawSlot;
        // A slot that isValidSlot refuses is ignored without any message or sound.
        if (!workingCopy.isValidSlot(clickedSlot)) {
            return;
        }
        MenuItemData existingItem = workingCopy.getItem(clickedSlot);

        if (existingItem != null) {
            // Shift-click on a filled slot clears it at once, with no confirmation. A plain click
            // opens the slot's context menu on the item that is in it.
            if (event.isShiftClick()) {
                // Quick remove without prompting
                workingCopy.clearSlot(clickedSlot);
                String clearMsg = plugin.getMessages().getString("editor.slot-cleared", "<#E63946>Slot #{slot} cleared.").replace("{slot}", String.valueOf(clickedSlot));
                MessageUtil.sendPrefixed(player, prefix, clearMsg);
                MessageUtil.playSound(player, plugin.getConfig().getString("sounds.delete", "ENTITY_ITEM_BREAK"));
                EditorGUI.open(plugin, player, session); // Reopen
            } else {
                // Open Slot Context Menu
                SlotContextMenuGUI.open(plugin, player, session, clickedSlot, existingItem);
            }
        } else {
            MenuItemData clipboard = session.getClipboardItem();
            if (clipboard != null) {
                // Place from clipboard
                workingCopy.setItem(clickedSlot, clipboard.clone());
                MessageUtil.playSound(player, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
                String placeMsg = plugin.getMessages().getString("editor.item-placed", "<#00FFAA>Item placed into slot <#FFFFFF>{slot}<#00FFAA>!").replace("{slot}", String.valueOf(clickedSlot));
                MessageUtil.sendPrefixed(player, prefix, placeMsg);
                EditorGUI.open(plugin, player, session); // Reopen
            } else {
                // Open Material Selector GUI
                MaterialSelectorGUI.open(plugin, player, session, clickedSlot, MaterialSelectorGUI.CAT_POPULAR);
            }
        }
    }

    /**
     * Handles the material picker opened for one target slot. Buttons in the top row choose a
     * category or an input method, and rows from raw 18 hold material icons. Each successful
     * choice writes a new item into the target slot through session.setItem, replacing what was
     * there, and moves straight on to that slot's context menu.
     */
    private void handleMaterialSelectorClick(InventoryClickEvent event, Player player, MaterialSelectorHolder holder) {
        EditorSession session = holder.getSession();
        int targetSlot = holder.getTargetSlot();
        // currentCategory is captured so that chat input that fails or is cancelled reopens the
        // picker on the same category.
        int currentCategory = holder.getCategoryIndex();
        int rawSlot = event.getRawSlot();
        String prefix = plugin.getMessages().getString("prefix", "");

        // Category Buttons in Top Row (Slots 0-4)
        if (rawSlot >= 0 && rawSlot <= 4) {
            MaterialSelectorGUI.open(plugin, player, session, targetSlot, rawSlot);
            MessageUtil.playSound(player, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
            return;
        }

        // Quick Import From Hand (Slot 6)
        if (rawSlot == 6) {
            ItemStack handItem = player.getInventory().getItemInMainHand();
            // The whole main-hand stack is read through fromItemStack, not just its material. With
            // an empty hand, only an error sound and message are given and the picker stays open.
            if (handItem.getType() != Material.AIR) {
                MenuItemData itemData = MenuItemData.fromItemStack(handItem);
                session.setItem(targetSlot, itemData);
                MessageUtil.playSound(player, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
                MessageUtil.sendPrefixed(player, prefix, "<#00FFAA>Imported item from hand into slot <#FFFFFF>#" + targetSlot + "<#00FFAA>!");
                SlotContextMenuGUI.open(plugin, player, session, targetSlot, itemData);
            } else {
                MessageUtil.playSound(player, plugin.getConfig().getString("sounds.error", "ENTITY_VILLAGER_NO"));
                MessageUtil.sendPrefixed(player, prefix, "<#E63946>Your main hand is empty!");
            }
            return;
        }

        // Text Prompt Entry (Slot 7)
        if (rawSlot == 7) {
            String header = "<#00FFAA>Type the material name in chat:";
            String subtext = "<gray>Example: <#FFD700>DIAMOND_SWORD, CHEST, BEACON<gray>. Type 'cancel' to abort.";
            plugin.getChatPromptManager().startPrompt(player, header, subtext, new PromptCallback() {
                @Override
                public void onInput(@NotNull Player p, @NotNull String input) {
                    // The input is trimmed and upper-cased before matching, so ' diamond_sword '
                    // is accepted. Null, AIR and materials that are not items are refused, and the
                    // picker reopens on the same category so the player can try again.
                    Material mat = Material.matchMaterial(input.trim().toUpperCase());
                    if (mat == null || mat == Material.AIR || !mat.isItem()) {
                        MessageUtil.sendPrefixed(p, prefix, "<#E63946>Invalid item material: <#FFFFFF>" + input);
                        MessageUtil.playSound(p, plugin.getConfig().getString("sounds.error", "ENTITY_VILLAGER_NO"));
                        MaterialSelectorGUI.open(plugin, p, session, targetSlot, currentCategory);
                        return;
                    }
                    // The new MenuItemData is built from the material alone, so the name, lore and
                    // actions of the slot's previous item are not carried over.
                    MenuItemData itemData = new MenuItemData(mat);
                    session.setItem(targetSlot, itemData);
                    MessageUtil.sendPrefixed(p, prefix, "<#00FFAA>Selected material <#FFFFFF>" + mat.name() + "<#00FFAA> for slot #" + targetSlot);
                    MessageUtil.playSound(p, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
                    SlotContextMenuGUI.open(plugin, p, session, targetSlot, itemData);
                }

                @Override
                public void onCancel(@NotNull Player p) {
                    MaterialSelectorGUI.open(plugin, p, session, targetSlot, currentCategory);
                }
            });
            return;
        }

        // Back Button (Slot 8)
        if (rawSlot == 8) {
            EditorGUI.open(plugin, player, session);
            return;
        }

        // Item Selection Slots
        if (rawSlot >= 18 && rawSlot < 54) {
            ItemStack clickedItem = event.getCurrentItem();
            // Empty slots and the black pane filler are ignored, so clicking padding does nothing.
            if (clickedItem != null && clickedItem.getType() != Material.AIR && clickedItem.getType() != Material.BLACK_STAINED_GLASS_PANE) {
                MenuItemData itemData;
                if (currentCategory == MaterialSelectorGUI.CAT_INVENTORY) {
                    // Category 4 copies the full item, not just its material. The icon is a copy
                    // whose lore the selector replaced, so the stack itself is copied: the
                    // selector lists the non-empty stacks in inventory order from slot 18.
                    int index = rawSlot - 18;
                    for (ItemStack stack : player.getInventory().getContents()) {
                        // The postfix index-- runs only after the null and AIR checks pass, so
                        // empty stacks are not counted. Raw 20 gives index 2, and the loop stops
                        // on the third non-empty stack.
                        if (stack != null && stack.getType() != Material.AIR && index-- == 0) {
                            clickedItem = stack;
                            break;
                        }
                    }
                    itemData = MenuItemData.fromItemStack(clickedItem);
                } else {
                    // Every other category turns the icon back into a plain item of its material.
                    // The icon's display name and lore do not go into the slot.
                    itemData = new MenuItemData(clickedItem.getType());
                }
                session.setItem(targetSlot, itemData);
                MessageUtil.playSound(player, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
                MessageUtil.sendPrefixed(player, prefix, "<#00FFAA>Set item <#FFFFFF>" + itemData.getMaterial().name() + " <#00FFAA>in slot #" + targetSlot);
                SlotContextMenuGUI.open(plugin, player, session, targetSlot, itemData);
            }
            return;
        }
    }

    /**
     * Handles the per-slot context menu. Edits go straight into the holder's itemData object, and
     * no branch writes that object back with setItem. Duplicate only places a clone of it in
     * another slot. Most branches reopen this menu with the same object so its icons show the
     * change; others move on to a sub-editor or back to the grid.
     */
    private void handleContextMenuClick(InventoryClickEvent event, Player player, ContextMenuHolder holder) {
        EditorSession session = holder.getSession();
        int slot = holder.getSlot();
        MenuItemData itemData = holder.getItemData();
        int rawSlot = event.getRawSlot();
        String prefix = plugin.getMessages().getString("prefix", "");

        // Right-click is the clear gesture on most buttons. isRightClick is also true for
        // shift-right, so branches that test it before isShiftClick treat shift-right as a clear
        // and not as the shift action.
        switch (rawSlot) {
            case SlotContextMenuGUI.SLOT_MATERIAL: // Select Material
                MaterialSelectorGUI.open(plugin, player, session, slot, MaterialSelectorGUI.CAT_POPULAR);
                break;

            case SlotContextMenuGUI.SLOT_SKULL_TEXTURE: // Set Custom Skull Head Texture (Base64)
                if (event.isRightClick()) {
                    // Clearing sets the texture to null but leaves the material, so a player head
                    // stays a head.
                    itemData.setSkullTexture(null);
                    MessageUtil.sendPrefixed(player, prefix, "<#E63946>Cleared custom skull texture.");
                    SlotContextMenuGUI.open(plugin, player, session, slot, itemData);
                } else {
                    String header = "<#00FFAA>Paste the Base64 skull texture in chat:";
                    String subtext = "<gray>Type 'cancel' to abort.";
                    plugin.getChatPromptManager().startPrompt(player, header, subtext, new PromptCallback() {
                        @Override
                        public void onInput(@NotNull Player p, @NotNull String input) {
                            // The pasted text is stored as given, and the material is switched to
                            // PLAYER_HEAD in the same step; a texture set on a STONE item turns it
                            // into a head.
                            itemData.setSkullTexture(input);
                            itemData.setMaterial(Material.PLAYER_HEAD);
                            MessageUtil.sendPrefixed(p, prefix, "<#00FFAA>Applied custom skull texture!");
                            SlotContextMenuGUI.open(plugin, p, session, slot, itemData); // Reopen GUI on success
                        }

                        @Override
                        public void onCancel(@NotNull Player p) {
                            SlotContextMenuGUI.open(plugin, p, session, slot, itemData); // Reopen GUI on cancel
                        }
                    });
                }
                break;

            case SlotContextMenuGUI.SLOT_ACTIONS: // Configure Actions (Left, Right, Shift, Middle Clicks)
                // Actions are kept per click type, so the player first picks left, right, shift or
                // middle before reaching the action editor.
                ClickTypeSelectorGUI.open(plugin, player, session, slot, itemData);
                break;

            case SlotContextMenuGUI.SLOT_NAME: // Change Display Name
                String header = plugin.getMessages().getString("prompts.set-item-name.header", "<#00FFAA>Type the new display name in chat:");
                String subtext = plugin.getMessages().getString("prompts.set-item-name.subtext", "<gray>Type 'cancel' to abort.");
                plugin.getChatPromptManager().startPrompt(player, header, subtext, new PromptCallback() {
                    @Override
                    public void onInput(@NotNull Player p, @NotNull String input) {
                        // The name is stored exactly as typed, tags included.
                        itemData.setName(input);
                        String successMsg = plugin.getMessages().getString("prompts.set-item-name.success", "<#00FFAA>Item name updated to: <#FFFFFF>{value}").replace("{value}", input);
                        MessageUtil.sendPrefixed(p, prefix, successMsg);
                        SlotContextMenuGUI.open(plugin, p, session, slot, itemData); // Reopen GUI on success
                    }

                    @Override
                    public void onCancel(@NotNull Player p) {
                        SlotContextMenuGUI.open(plugin, p, session, slot, itemData); // Reopen GUI on cancel
                    }
                });
                break;

            case SlotContextMenuGUI.SLOT_LORE: // Add Lore Line / Clear Lore
                if (event.isRightClick()) {
                    // Right-click empties the lore list in place. Left-click appends one line per
                    // prompt, so several lines take several clicks.
                    itemData.getLore().clear();
                    MessageUtil.sendPrefixed(player, prefix, "<#E63946>Cleared all lore lines.");
                    MessageUtil.playSound(player, plugin.getConfig().getString("sounds.delete", "ENTITY_ITEM_BREAK"));
                    SlotContextMenuGUI.open(plugin, player, session, slot, itemData);
                } else {
                    String loreHeader = plugin.getMessages().getString("prompts.add-lore-line.header", "<#00FFAA>Type a new lore line in chat:");
                    String loreSubtext = plugin.getMessages().getString("prompts.add-lore-line.subtext", "<gray>Type 'cancel' to abort.");
                    plugin.getChatPromptManager().startPrompt(player, loreHeader, loreSubtext, new PromptCallback() {
                        @Override
                        public void onInput(@NotNull Player p, @NotNull String input) {
                            itemData.getLore().add(input);
                            String successMsg = plugin.getMessages().getString("prompts.add-lore-line.success", "<#00FFAA>Lore line added!");
                            MessageUtil.sendPrefixed(p, prefix, successMsg);
                            SlotContextMenuGUI.open(plugin, p, session, slot, itemData);
                        }

                        @Override
                        public void onCancel(@NotNull Player p) {
                            SlotContextMenuGUI.open(plugin, p, session, slot, itemData);
                        }
                    });
                }
                break;

            case SlotContextMenuGUI.SLOT_REQUIREMENTS: // Configure Requirements
                if (event.isRightClick()) {
                    // A new ItemRequirement replaces the old one instead of resetting its fields
                    // one by one, so every click-requirement field returns to its default at once.
                    itemData.setClickRequirement(new ItemRequirement());
                    MessageUtil.sendPrefixed(player, prefix, "<#FF3333>Cleared all click requirements.");
                    MessageUtil.playSound(player, "ENTITY_ITEM_BREAK");
                    SlotContextMenuGUI.open(plugin, player, session, slot, itemData);
                } else {
                    RequirementEditorGUI.open(plugin, player, session, slot, itemData);
                }
                break;

            case SlotContextMenuGUI.SLOT_VIEW_REQ: // Configure View Requirements & Fallback Item
                if (event.isRightClick()) {
                    itemData.setViewRequirement(new ItemViewRequirement());
                    itemData.setFallbackItem(null);
                    MessageUtil.sendPrefixed(player, prefix, "<#E63946>Cleared view requirements and fallback item.");
                    SlotContextMenuGUI.open(plugin, player, session, slot, itemData);
                } else if (event.isShiftClick()) {
                    // Only shift-left reaches here, since shift-right was taken by the clear
                    // above. A clone of the clipboard item becomes the fallback item. An empty
                    // clipboard leaves the fallback unchanged and tells the player how to fill the
                    // clipboard.
                    MenuItemData clipboard = session.getClipboardItem();
                    if (clipboard != null) {
                        itemData.setFallbackItem(clipboard.clone());
                        MessageUtil.sendPrefixed(player, prefix, "<#00FFAA>Set fallback item to <#FFFFFF>" + clipboard.getMaterial().name() + "<#00FFAA> from clipboard!");
                        MessageUtil.playSound(player, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
                    } else {
                        MessageUtil.sendPrefixed(player, prefix, "<#E63946>Clipboard is empty! Click an item in your inventory first to copy it.");
                        MessageUtil.playSound(player, plugin.getConfig().getString("sounds.error", "ENTITY_VILLAGER_NO"));
                    }
                    SlotContextMenuGUI.open(plugin, player, session, slot, itemData);
                } else {
                    String heading = "<#00FFAA>Type view requirements in chat:";
                    String sub = "<gray>Format: <#FFD700><permission> <min_price> <min_level> <papi_condition><gray>\nExample: <#FFD700>rank.vip 50 10 %statistic_deaths%<5\n<gray>Use 'none' to skip any field. Type 'cancel' to abort.";
                    plugin.getChatPromptManager().startPrompt(player, heading, sub, new PromptCallback() {
                        @Override
                        public void onInput(@NotNull Player p, @NotNull String input) {
                            // split with a limit of 4 keeps any spaces in the last field.
                            // 'rank.vip 50 10 %statistic_deaths%<5' gives permission rank.vip,
                            // minimum price 50.0, minimum level 10 and the condition
                            // '%statistic_deaths%<5'. 'none 0 none' sets only the price, to 0.0.
                            String[] parts = input.split(" ", 4);
                            // A fresh ItemViewRequirement is built each time, so any field that is
                            // left out or typed as 'none' ends at its default instead of keeping
                            // the old value.
                            ItemViewRequirement vreq = new ItemViewRequirement();
                            try {
                                if (parts.length > 0 && !parts[0].equalsIgnoreCase("none")) vreq.setPermission(parts[0]);
                                if (parts.length > 1 && !parts[1].equalsIgnoreCase("none")) vreq.setMinPrice(Double.parseDouble(parts[1]));
                                if (parts.length > 2 && !parts[2].equalsIgnoreCase("none")) vreq.setMinLevel(Integer.parseInt(parts[2]));
                                if (parts.length > 3 && !parts[3].equalsIgnoreCase("none")) vreq.setPapiCondition(parts[3]);
                                
                                itemData.setViewRequirement(vreq);
                                MessageUtil.sendPrefixed(p, prefix, "<#00FFAA>View requirements updated successfully!");
                            } catch (NumberFormatException e) {
                                MessageUtil.sendPrefixed(p, prefix, "<#E63946>Invalid number format in requirements!");
                            }
                            SlotContextMenuGUI.open(plugin, p, session, slot, itemData);
                        }

                        @Override
                        public void onCancel(@NotNull Player p) {
                            SlotContextMenuGUI.open(plugin, p, session, slot, itemData);
                        }
                    });
                }
                break;

            case SlotContextMenuGUI.SLOT_ANIMATION: // Push Animation Frame / Clear / Configure Interval
                if (event.isRightClick()) {
                    // Right-click clears every frame, shift-left asks for the interval between
                    // frames, and a plain left click appends one frame.
                    itemData.getAnimationFrames().clear();
                    MessageUtil.sendPrefixed(player, prefix, "<#E63946>Cleared all animation frames.");
                    SlotContextMenuGUI.open(plugin, player, session, slot, itemData);
                } else if (event.isShiftClick()) {
                    String intervalHeader = "<#00FFAA>Type animation interval in ticks (20 ticks = 1s):";
                    String intervalSubtext = "<gray>Example: <#FFD700>10<gray>. Type 'cancel' to abort.";
                    plugin.getChatPromptManager().startPrompt(player, intervalHeader, intervalSubtext, new PromptCallback() {
                        @Override
                        public void onInput(@NotNull Player p, @NotNull String input) {
                            try {
                                int ticks = Integer.parseInt(input.trim());
                                // Intervals below 1 tick are refused with a message, and the old
                                // interval stays.
                                if (ticks >= 1) {
                                    itemData.setAnimationIntervalTicks(ticks);
                                    MessageUtil.sendPrefixed(p, prefix, "<#00FFAA>Animation interval set to <#FFFFFF>" + ticks + " ticks.");
                                } else {
                                    MessageUtil.sendPrefixed(p, prefix, "<#E63946>Interval must be at least 1 tick.");
                                }
                            } catch (NumberFormatException e) {
                                MessageUtil.sendPrefixed(p, prefix, "<#E63946>Invalid integer number.");
                            }
                            SlotContextMenuGUI.open(plugin, p, session, slot, itemData);
                        }

                        @Override
                        public void onCancel(@NotNull Player p) {
                            SlotContextMenuGUI.open(plugin, p, session, slot, itemData);
                        }
                    });
                } else {
                    // The frame takes material, amount, name, lore, model data, glow and texture
                    // from the main-hand stack, read through a temporary MenuItemData.
                    ItemStack handItem = player.getInventory().getItemInMainHand();
                    if (handItem.getType() != Material.AIR) {
                        MenuItemData frameItem = MenuItemData.fromItemStack(handItem);
                        ItemFrame frame = new ItemFrame(
                                frameItem.getMaterial(),
                                frameItem.getAmount(),
                                frameItem.getName(),
                                frameItem.getLore(),
                                frameItem.getCustomModelData(),
                                frameItem.isGlowing(),
                                frameItem.getSkullTexture()
                        );
                        itemData.getAnimationFrames().add(frame);
                        // The frame number shown is the list size after the add, so the first
                        // frame reads #1.
                        MessageUtil.sendPrefixed(player, prefix, "<#00FFAA>Added frame #" + itemData.getAnimationFrames().size() + " (<#FFFFFF>" + frame.getMaterial().name() + "<#00FFAA>) from hand!");
                        MessageUtil.playSound(player, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
                    } else {
                        // If hand is empty, snapshot current item properties
                        ItemFrame frame = new ItemFrame(
                                itemData.getMaterial(),
                                itemData.getAmount(),
                                itemData.getName(),
                                itemData.getLore(),
                                itemData.getCustomModelData(),
                                itemData.isGlowing(),
                                itemData.getSkullTexture()
                        );
                        // With an empty hand the frame copies the slot item's current look, so two
                        // clicks with no change in between give two identical frames.
                        itemData.getAnimationFrames().add(frame);
                        MessageUtil.sendPrefixed(player, prefix, "<#00FFAA>Added duplicate frame #" + itemData.getAnimationFrames().size() + "!");
                        MessageUtil.playSound(player, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
                    }
                    SlotContextMenuGUI.open(plugin, player, session, slot, itemData);
                }
                break;

            case SlotContextMenuGUI.SLOT_GLOWING: // Toggle Glowing
                // Glow flips on every click, with no prompt.
                itemData.setGlowing(!itemData.isGlowing());
                MessageUtil.playSound(player, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
                SlotContextMenuGUI.open(plugin, player, session, slot, itemData);
                break;

            case SlotContextMenuGUI.SLOT_AMOUNT_MODEL: // Set Stack Amount / CustomModelData
                if (event.isRightClick()) {
                    // Right-click sets CustomModelData. Any integer that parses is stored, and the
                    // header tells the player that 0 means none.
                    String modelDataHeader = "<#00FFAA>Type the CustomModelData integer (0 for none):";
                    String modelDataSubtext = "<gray>Example: <#FFD700>10001<gray>. Type 'cancel' to abort.";
                    plugin.getChatPromptManager().startPrompt(player, modelDataHeader, modelDataSubtext, new PromptCallback() {
                        @Override
                        public void onInput(@NotNull Player p, @NotNull String input) {
                            try {
                                int modelData = Integer.parseInt(input.trim());
                                itemData.setCustomModelData(modelData);
                                MessageUtil.sendPrefixed(p, prefix, "<#00FFAA>CustomModelData set to <#FFFFFF>" + modelData);
                            } catch (NumberFormatException e) {
                                MessageUtil.sendPrefixed(p, prefix, "<#E63946>Invalid integer number.");
                            }
                            SlotContextMenuGUI.open(plugin, p, session, slot, itemData);
                        }

                        @Override
                        public void onCancel(@NotNull Player p) {
                            SlotContextMenuGUI.open(plugin, p, session, slot, itemData);
                        }
                    });
                } else {
                    String amountHeader = "<#00FFAA>Type the stack amount (1-64):";
                    String amountSubtext = "<gray>Example: <#FFD700>16<gray>. Type 'cancel' to abort.";
                    plugin.getChatPromptManager().startPrompt(player, amountHeader, amountSubtext, new PromptCallback() {
                        @Override
                        public void onInput(@NotNull Player p, @NotNull String input) {
                            try {
                                int amount = Integer.parseInt(input.trim());
                                // Amounts outside 1-64 are refused and the old amount stays: 16 is
                                // set, while 0 and 65 are not.
                                if (amount >= 1 && amount <= 64) {
                                    itemData.setAmount(amount);
                                    MessageUtil.sendPrefixed(p, prefix, "<#00FFAA>Stack amount set to <#FFFFFF>" + amount);
                                } else {
                                    MessageUtil.sendPrefixed(p, prefix, "<#E63946>Amount must be between 1 and 64.");
                                }
                            } catch (NumberFormatException e) {
                                MessageUtil.sendPrefixed(p, prefix, "<#E63946>Invalid integer number.");
                            }
                            SlotContextMenuGUI.open(plugin, p, session, slot, itemData);
                        }

                        @Override
                        public void onCancel(@NotNull Player p) {
                            SlotContextMenuGUI.open(plugin, p, session, slot, itemData);
                        }
                    });
                }
                break;

            case SlotContextMenuGUI.SLOT_DUPLICATE: // Duplicate Item Button
                // findNextEmptySlot is given this item's slot and returns -1 when there is no
                // empty slot. On -1 the context menu stays open and only an error message and
                // sound are given.
                int nextEmpty = session.findNextEmptySlot(slot);
                if (nextEmpty != -1) {
                    // The clone is written into the working copy, and the editor grid opens so the
                    // player sees both copies.
                    session.getWorkingCopy().setItem(nextEmpty, itemData.clone());
                    String dupMsg = plugin.getMessages().getString("editor.slot-duplicated", "<#00FFAA>Item duplicated to slot #{slot}!").replace("{slot}", String.valueOf(nextEmpty));
                    MessageUtil.sendPrefixed(player, prefix, dupMsg);
                    MessageUtil.playSound(player, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
                    EditorGUI.open(plugin, player, session);
                } else {
                    String fullMsg = plugin.getMessages().getString("editor.no-empty-slots", "<#E63946>No empty slots available!");
                    MessageUtil.sendPrefixed(player, prefix, fullMsg);
                    MessageUtil.playSound(player, plugin.getConfig().getString("sounds.error", "ENTITY_VILLAGER_NO"));
                }
                break;

            case SlotContextMenuGUI.SLOT_BACK: // Back Button
                EditorGUI.open(plugin, player, session);
                break;

            case SlotContextMenuGUI.SLOT_CLEAR: // Clear Slot Button
                // Clearing returns to the editor grid, since the context menu's item no longer has
                // a slot to belong to.
                session.getWorkingCopy().clearSlot(slot);
                String clearMsg = plugin.getMessages().getString("editor.slot-cleared", "<#E63946>Slot #{slot} cleared.").replace("{slot}", String.valueOf(slot));
                MessageUtil.sendPrefixed(player, prefix, clearMsg);
                MessageUtil.playSound(player, plugin.getConfig().getString("sounds.delete", "ENTITY_ITEM_BREAK"));
                EditorGUI.open(plugin, player, session);
                break;
        }
    }

    /**
     * Handles the action editor for one list, chosen by clickType: an item's left, right, shift or
     * middle actions, or the menu's open or close actions. getActionsList returns that list, and
     * every add and remove below changes it in place; nothing is written back afterwards.
     */
    private void handleActionEditorClick(InventoryClickEvent event, Player player, ActionEditorHolder holder) {
        EditorSession session = holder.getSession();
        int slot = holder.getSlot();
        MenuItemData itemData = holder.getItemData();
        int clickType = holder.getClickType();
        int rawSlot = event.getRawSlot();

        List<MenuAction> actions = ActionEditorGUI.getActionsList(session, itemData, clickType);
        String prefix = plugin.getMessages().getString("prefix", "");

        // Action list slots (0-26)
        if (rawSlot < 27) {
            // Clicking a listed action removes it at once, without confirmation. With three
            // actions, raw 1 removes the second and the third moves up. Raw slots under 27 past
            // the end of the list, and the -999 Bukkit uses for clicks outside the window, do
            // nothing.
            if (rawSlot >= 0 && rawSlot < actions.size()) {
                // Delete action
                actions.remove(rawSlot);
                MessageUtil.sendPrefixed(player, prefix, "<#E63946>Removed action.");
                MessageUtil.playSound(player, plugin.getConfig().getString("sounds.delete", "ENTITY_ITEM_BREAK"));
                ActionEditorGUI.open(plugin, player, session, slot, itemData, clickType); // Reopen
            }
            return;
        }

        switch (rawSlot) {
            case ActionEditorGUI.SLOT_ADD_CMD: // Run Player Command
                // Each payload button starts a chat prompt through promptActionPayload. The last
                // argument is only the example shown to the player.
                promptActionPayload(player, "RUN_COMMAND", session, slot, itemData, clickType, actions, "/warp shop");
                break;

            case ActionEditorGUI.SLOT_ADD_CONSOLE_CMD: // Run Console Command
                promptActionPayload(player, "RUN_COMMAND_CONSOLE", session, slot, itemData, clickType, actions, "give {player} diamond 1");
                break;

            case ActionEditorGUI.SLOT_ADD_OPEN_MENU: // Open Sub-Menu
                promptActionPayload(player, "OPEN_MENU", session, slot, itemData, clickType, actions, "shop");
                break;

            case ActionEditorGUI.SLOT_ADD_CLOSE_MENU: // Close Inventory
                // Closing needs no payload, so the action is added directly with an empty string.
                actions.add(new MenuAction(ActionType.CLOSE_MENU, ""));
                MessageUtil.sendPrefixed(player, prefix, "<#00FFAA>Added CLOSE_MENU action.");
                MessageUtil.playSound(player, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
                ActionEditorGUI.open(plugin, player, session, slot, itemData, clickType);
                break;

            case ActionEditorGUI.SLOT_ADD_MESSAGE: // Send Private Message
                promptActionPayload(player, "MESSAGE", session, slot, itemData, clickType, actions, "<#00FFAA>Thanks for visiting!");
                break;

            case ActionEditorGUI.SLOT_ADD_SOUND: // Sound Action
                // Right-click asks for a sound name in chat. Any other click opens the sound
                // browser, where a shift-click attaches the chosen sound to this same list.
                if (event.isRightClick()) {
                    promptActionPayload(player, "SOUND", session, slot, itemData, clickType, actions, "ENTITY_PLAYER_LEVELUP");
                } else {
                    // Open Sound Browser GUI to select a sound
                    SoundBrowserGUI.open(plugin, player, session, slot, clickType, SoundBrowserHolder.Context.ACTION_ADD);
                    MessageUtil.playSound(player, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
                }
                break;

            case ActionEditorGUI.SLOT_ADD_PURCHASE: // Vault Purchase Action
                // The example shows the form ActionExecutor reads: the price, a space, then the
                // reward command. This listener stores whatever payload is typed without checking
                // that shape.
                promptActionPayload(player, "VAULT_PURCHASE", session, slot, itemData, clickType, actions, "500 give {player} diamond 1");
                break;

            case ActionEditorGUI.SLOT_ADD_SERVER: // Server Connect Action
                promptActionPayload(player, "SERVER_CONNECT", session, slot, itemData, clickType, actions, "survival");
                break;

            case ActionEditorGUI.SLOT_BACK: // Back Button
                // Item lists go back to the slot context menu. Menu-level lists, opened with a
                // null item, go back to the main editor.
                if (clickType < ActionEditorGUI.TYPE_MENU_OPEN && itemData != null) {
                    // Return to Slot Context Menu for item interactions
                    SlotContextMenuGUI.open(plugin, player, session, slot, itemData);
                } else {
                    // Return to main EditorGUI for menu open actions
                    EditorGUI.open(plugin, player, session);
                }
                break;
        }
    }

    /**
     * Handles the layout presets palette. The holder keeps the chosen primary and secondary glass
     * between redraws, because the palette is reopened from this holder.
     */
    private void handleLayoutTemplateClick(InventoryClickEvent event, Player player, LayoutTemplateHolder holder) {
        int rawSlot = event.getRawSlot();
        EditorSession session = holder.getSession();
        String prefix = plugin.getMessages().getString("prefix", "");

        // Palette choosing
        if (rawSlot >= 0 && rawSlot < LayoutTemplateGUI.PALETTE_GLASS.length) {
            Material selected = LayoutTemplateGUI.PALETTE_GLASS[rawSlot];
            holder.setSelectedPrimary(selected);
            LayoutTemplateGUI.open(plugin, player, holder);
            MessageUtil.playSound(player, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
            return;
        }

        Material primary = holder.getSelectedPrimary();
        Material secondary = holder.getSelectedSecondary();

        switch (rawSlot) {
            case LayoutTemplateGUI.SLOT_OUTER_BORDER: // Outer Border
                // Each preset button passes the working copy and both colours to
                // TemplateManager.applyPreset, then returns to the editor grid so the new layout
                // shows.
                TemplateManager.applyPreset(session.getWorkingCopy(), TemplateManager.PresetType.OUTER_BORDER, primary, secondary);
                MessageUtil.sendPrefixed(player, prefix, "<#34D399>Applied Outer Border preset!");
                MessageUtil.playSound(player, "BLOCK_ANVIL_USE");
                EditorGUI.open(plugin, player, session);
                break;
            case LayoutTemplateGUI.SLOT_TOP_BOTTOM: // Top & Bottom
                TemplateManager.applyPreset(session.getWorkingCopy(), TemplateManager.PresetType.TOP_BOTTOM, primary, secondary);
                MessageUtil.sendPrefixed(player, prefix, "<#34D399>Applied Top & Bottom Rows preset!");
                MessageUtil.playSound(player, "BLOCK_ANVIL_USE");
                EditorGUI.open(plugin, player, session);
                break;
            case LayoutTemplateGUI.SLOT_SIDE_COLUMNS: // Side Columns
                TemplateManager.applyPreset(session.getWorkingCopy(), TemplateManager.PresetType.SIDE_COLUMNS, primary, secondary);
                MessageUtil.sendPrefixed(player, prefix, "<#34D399>Applied Side Columns preset!");
                MessageUtil.playSound(player, "BLOCK_ANVIL_USE");
                EditorGUI.open(plugin, player, session);
                break;
            case LayoutTemplateGUI.SLOT_CHECKERBOARD: // Checkerboard
                TemplateManager.applyPreset(session.getWorkingCopy(), TemplateManager.PresetType.CHECKERBOARD, primary, secondary);
                MessageUtil.sendPrefixed(player, prefix, "<#34D399>Applied Checkerboard pattern preset!");
                MessageUtil.playSound(player, "BLOCK_ANVIL_USE");
                EditorGUI.open(plugin, player, session);
                break;
            case LayoutTemplateGUI.SLOT_FILL_EMPTY: // Fill Empty
                TemplateManager.applyPreset(session.getWorkingCopy(), TemplateManager.PresetType.FILL_EMPTY, primary, secondary);
                // The message for FILL_EMPTY names only the primary colour.
                MessageUtil.sendPrefixed(player, prefix, "<#34D399>Filled all empty slots with " + primary.name() + "!");
                MessageUtil.playSound(player, "BLOCK_ANVIL_USE");
                EditorGUI.open(plugin, player, session);
                break;
            case LayoutTemplateGUI.SLOT_CLEAR_BORDER: // Clear Border
                TemplateManager.applyPreset(session.getWorkingCopy(), TemplateManager.PresetType.CLEAR_BORDER, primary, secondary);
                MessageUtil.sendPrefixed(player, prefix, "<#F87171>Cleared perimeter border items.");
                MessageUtil.playSound(player, plugin.getConfig().getString("sounds.delete", "ENTITY_ITEM_BREAK"));
                EditorGUI.open(plugin, player, session);
                break;
            case LayoutTemplateGUI.SLOT_ARCHETYPE_SHOP: // Shop Archetype
                TemplateManager.applyPreset(session.getWorkingCopy(), TemplateManager.PresetType.ARCHETYPE_SHOP, primary, secondary);
                MessageUtil.sendPrefixed(player, prefix, "<#34D399>Applied Shop Category layout archetype!");
                MessageUtil.playSound(player, "ENTITY_PLAYER_LEVELUP");
                EditorGUI.open(plugin, player, session);
                break;
            case LayoutTemplateGUI.SLOT_ARCHETYPE_CONFIRM: // Confirm Archetype
                TemplateManager.applyPreset(session.getWorkingCopy(), TemplateManager.PresetType.ARCHETYPE_CONFIRM, primary, secondary);
                MessageUtil.sendPrefixed(player, prefix, "<#34D399>Applied Confirmation Dialog layout archetype!");
                MessageUtil.playSound(player, "ENTITY_PLAYER_LEVELUP");
                EditorGUI.open(plugin, player, session);
                break;
            case LayoutTemplateGUI.SLOT_ARCHETYPE_SERVER: // Server Archetype
                TemplateManager.applyPreset(session.getWorkingCopy(), TemplateManager.PresetType.ARCHETYPE_SERVER_SELECTOR, primary, secondary);
                MessageUtil.sendPrefixed(player, prefix, "<#34D399>Applied Server Selector Hub archetype!");
                MessageUtil.playSound(player, "ENTITY_PLAYER_LEVELUP");
                EditorGUI.open(plugin, player, session);
                break;
            case LayoutTemplateGUI.SLOT_RETURN: // Back Button
                EditorGUI.open(plugin, player, session);
                MessageUtil.playSound(player, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
                break;
        }
    }

    /**
     * Handles the sound browser. holder.getContext() records whether it was opened to add a sound
     * action or to pick a requirement's deny sound, and that decides where a chosen sound goes and
     * where Back leads.
     */
    private void handleSoundBrowserClick(InventoryClickEvent event, Player player, SoundBrowserHolder holder) {
        int rawSlot = event.getRawSlot();
        String prefix = plugin.getMessages().getString("prefix", "");

        // Category tabs (slots 2..6)
        if (rawSlot >= 2 && rawSlot <= 6) {
            // Tabs at raw 2-6 become category indices 0-4. The holder stores the index, and the
            // browser is redrawn from it.
            int catIdx = rawSlot - 2;
            holder.setCategoryIndex(catIdx);
            SoundBrowserGUI.open(plugin, player, holder);
            MessageUtil.playSound(player, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
            return;
        }

        // Sound slots (19..34)
        if (rawSlot >= 19 && rawSlot <= 34) {
            int catIdx = holder.getCategoryIndex();
            String[] sounds = SoundBrowserGUI.CATEGORY_SOUNDS[catIdx];
            // The grid skips the edge slots 26 and 27, so slot 19 is sound 0, slot 28 is sound 7
            // and slot 34 is sound 13. The edge slots and slots past the end of the category's
            // array do nothing.
            int soundIdx = rawSlot <= 25 ? rawSlot - 19 : rawSlot >= 28 ? rawSlot - 21 : -1;

            if (soundIdx >= 0 && soundIdx < sounds.length) {
                String soundName = sounds[soundIdx];
                try {
                    // Sound.valueOf throws for a name the running server does not know. The catch
                    // below swallows that, so such an entry does nothing when clicked.
                    Sound snd = Sound.valueOf(soundName);
                    // Shift is tested first, so shift-left and shift-right both choose the sound.
                    // Right alone previews it at pitch 1.5 and left at pitch 1.0; neither preview
                    // changes any data.
                    if (event.isShiftClick()) {
                        // Add to Actions (or Requirement Deny Sound)
                        if (holder.getContext() == SoundBrowserHolder.Context.REQUIREMENT_DENY) {
                            MenuItemData itemData = holder.getItemData();
                            // With no item in the holder, a shift-click in deny-sound mode does
                            // nothing and the browser stays open.
                            if (itemData != null) {
                                itemData.getClickRequirement().setDenySound(soundName);
                                MessageUtil.sendPrefixed(player, prefix, "<#34D399>Deny sound set to: <#FBBF24>" + soundName);
                                RequirementEditorGUI.open(plugin, player, holder.getSession(), holder.getSlot(), itemData);
                            }
                        } else {
                            EditorSession session = holder.getSession();
                            MenuItemData itemData = holder.getItemData();
                            int clickType = holder.getClickType();
                            // The target list is fetched again from the session, item and click
                            // type stored in the browser's holder, and the new SOUND action is
                            // appended to it.
                            List<MenuAction> actions = ActionEditorGUI.getActionsList(session, itemData, clickType);

                            actions.add(new MenuAction(ActionType.SOUND, soundName));
                            // The sound plays once as confirmation before the action editor
                            // reopens.
                            player.playSound(player.getLocation(), snd, 1.0f, 1.0f);
                            MessageUtil.sendPrefixed(player, prefix, "<#34D399>Attached sound action: <#FBBF24>" + soundName);
                            ActionEditorGUI.open(plugin, player, session, holder.getSlot(), itemData, clickType);
                        }
                    } else if (event.isRightClick()) {
                        // Preview at a higher pitch
                        player.playSound(player.getLocation(), snd, 1.0f, 1.5f);
                    } else {
                        // Normal click: preview sound at default pitch
                        player.playSound(player.getLocation(), snd, 1.0f, 1.0f);
                    }
                } catch (Exception ignored) {}
            }
            return;
        }

        // Cancel / Back button (slot 40)
        if (rawSlot == SoundBrowserGUI.SLOT_RETURN) {
            // Back follows the same context as selection: deny-sound mode returns to the
            // requirement editor, and action mode returns to the action editor for the stored
            // click type.
            if (holder.getContext() == SoundBrowserHolder.Context.REQUIREMENT_DENY) {
                RequirementEditorGUI.open(plugin, player, holder.getSession(), holder.getSlot(), holder.getItemData());
            } else {
                ActionEditorGUI.open(plugin, player, holder.getSession(), holder.getSlot(), holder.getItemData(), holder.getClickType());
            }
            MessageUtil.playSound(player, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
            return;
        }
    }

    /**
     * Runs the previewed menu's own actions for the clicked item, so a click in the preview
     * behaves like one in the live menu.
     */
    private void handleSimulationPreviewClick(InventoryClickEvent event, Player player, SimulationPreviewHolder holder) {
        int rawSlot = event.getRawSlot();
        MenuData menuData = holder.getMenuData();
        
        // Raw slots outside the menu's size are ignored; this covers the player's inventory and
        // the -999 Bukkit uses for clicks outside the window.
        if (rawSlot < 0 || rawSlot >= menuData.getSize()) return;
        
        MenuItemData itemData = menuData.getItem(rawSlot);
        if (itemData == null) return;
        
        // Pick the action list matching the click type
        List<MenuAction> actions;
        // Shift is tested before right and left because shift-clicks also count as right or left
        // clicks; shift-right runs the shift actions. Middle is matched by its own ClickType.
        // Number keys, drop keys and other click kinds get an empty list.
        if (event.isShiftClick()) {
            actions = itemData.getShiftClickActions();
        } else if (event.getClick() == ClickType.MIDDLE) {
            actions = itemData.getMiddleClickActions();
        } else if (event.isRightClick()) {
            actions = itemData.getRightClickActions();
        } else if (event.isLeftClick()) {
            actions = itemData.getLeftClickActions();
        } else {
            actions = Collections.emptyList();
        }
        
        // A null or empty list ends the click here, so no click sound plays on slots without
        // actions.
        if (actions == null || actions.isEmpty()) return;
        
        // Run the item's actions for the player
        plugin.getActionExecutor().executeActions(player, actions, itemData);
        // The click sound plays only after the actions were handed to executeActions together with
        // the clicked item.
        MessageUtil.playSound(player, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
    }

    /**
     * Shared by the payload buttons of the action editor. It builds a prompt from typeStr and
     * example, and on input appends one action to actions, the live list captured from the caller,
     * with the typed text as payload. typeStr is turned into an ActionType only when the text
     * arrives. An unknown type adds nothing and gives no message, but the editor still reopens, as
     * it does on cancel.
     */
    private void promptActionPayload(Player player, String typeStr, EditorSession session, int slot, MenuItemData itemData, int clickType, List<MenuAction> actions, String example) {
        String prefix = plugin.getMessages().getString("prefix", "");
        String header = "<#00FFAA>Type the payload for action <#FFFFFF>" + typeStr + "<#00FFAA> in chat:";
        String subtext = "<gray>Example: <#FFD700>" + example + "<gray>. Type <#E63946>'cancel' <gray>to abort.";

        plugin.getChatPromptManager().startPrompt(player, header, subtext, new PromptCallback() {
            @Override
            public void onInput(@NotNull Player p, @NotNull String input) {
                ActionType type = ActionType.fromString(typeStr);
                if (type != null) {
                    actions.add(new MenuAction(type, input));
                    String successMsg = plugin.getMessages().getString("prompts.add-action.success", "<#00FFAA>Action attached successfully!");
                    MessageUtil.sendPrefixed(p, prefix, successMsg);
                    MessageUtil.playSound(p, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
                }
                ActionEditorGUI.open(plugin, p, session, slot, itemData, clickType);
            }

            @Override
            public void onCancel(@NotNull Player p) {
                ActionEditorGUI.open(plugin, p, session, slot, itemData, clickType);
            }
        });
    }

    /**
     * Handles the click-requirement editor for one item. req is read once per click and captured
     * by the prompts. Reset all replaces the requirement object, but each later click runs this
     * method again and reads the new object from the item.
     */
    private void handleRequirementEditorClick(InventoryClickEvent event, Player player, RequirementEditorHolder holder) {
        EditorSession session = holder.getSession();
        int slot = holder.getSlot();
        MenuItemData itemData = holder.getItemData();
        ItemRequirement req = itemData.getClickRequirement();
        int rawSlot = event.getRawSlot();
        String prefix = plugin.getMessages().getString("prefix", "");

        // Clicks in the player's own inventory are ignored.
        if (rawSlot >= event.getInventory().getSize()) return;

        switch (rawSlot) {
            case RequirementEditorGUI.SLOT_VAULT: // Set Vault Price Requirement
                // Right-click clears the price by setting it to 0.0.
                if (event.isRightClick()) {
                    req.setPrice(0.0);
                    MessageUtil.sendPrefixed(player, prefix, "<#FF3333>Cleared Vault price requirement.");
                    MessageUtil.playSound(player, "ENTITY_ITEM_BREAK");
                    RequirementEditorGUI.open(plugin, player, session, slot, itemData);
                } else {
                    String header = "<#00D2FF><bold>SET VAULT MONEY COST</bold>";
                    String subtext = "<#A0AAB2>Type the money amount in chat (e.g. <#FFAA00>500<#A0AAB2> or <#FFAA00>$250.50<#A0AAB2>). Type <#FF3333>'cancel'<#A0AAB2> to abort.";
                    plugin.getChatPromptManager().startPrompt(player, header, subtext, new PromptCallback() {
                        @Override
                        public void onInput(@NotNull Player p, @NotNull String input) {
                            // Every '$' is removed before parsing, so '$250.50' becomes 250.5 and
                            // is echoed as $250.50. Negative values are dropped without a message,
                            // but the editor still reopens.
                            String clean = input.replace("$", "").trim();
                            try {
                                double val = Double.parseDouble(clean);
                                if (val >= 0.0) {
                                    req.setPrice(val);
                                    MessageUtil.sendPrefixed(p, prefix, "<#00FF66>Vault price requirement set to: <#FFAA00>$" + String.format("%.2f", val));
                                    MessageUtil.playSound(p, "ENTITY_EXPERIENCE_ORB_PICKUP");
                                }
                            } catch (NumberFormatException e) {
                                MessageUtil.sendPrefixed(p, prefix, "<#FF3333>Invalid number! Please enter a valid numerical price.");
                            }
                            RequirementEditorGUI.open(plugin, p, session, slot, itemData);
                        }

                        @Override
                        public void onCancel(@NotNull Player p) {
                            RequirementEditorGUI.open(plugin, p, session, slot, itemData);
                        }
                    });
                }
                break;

            case RequirementEditorGUI.SLOT_COINS_ENGINE: // Select Currency Selector (CoinsEngine)
                if (event.isRightClick()) {
                    // Clearing resets both parts, the currency id to null and the cost to 0.0,
                    // since the currency selector always sets them together.
                    req.setCoinsEngineCurrency(null);
                    req.setCoinsEngineCost(0.0);
                    MessageUtil.sendPrefixed(player, prefix, "<#FF3333>Cleared CoinsEngine requirement.");
                    MessageUtil.playSound(player, "ENTITY_ITEM_BREAK");
                    RequirementEditorGUI.open(plugin, player, session, slot, itemData);
                } else {
                    CurrencySelectorGUI.open(plugin, player, session, slot, itemData);
                    MessageUtil.playSound(player, "UI_BUTTON_CLICK");
                }
                break;

            case RequirementEditorGUI.SLOT_PLAYER_POINTS: // Set PlayerPoints Price Requirement
                if (event.isRightClick()) {
                    req.setPlayerPointsCost(0);
                    MessageUtil.sendPrefixed(player, prefix, "<#FF3333>Cleared PlayerPoints requirement.");
                    MessageUtil.playSound(player, "ENTITY_ITEM_BREAK");
                    RequirementEditorGUI.open(plugin, player, session, slot, itemData);
                } else {
                    String header = "<#00D2FF><bold>SET PLAYERPOINTS COST</bold>";
                    String subtext = "<#A0AAB2>Type the points amount in chat (e.g. <#FFAA00>150<#A0AAB2>). Type <#FF3333>'cancel'<#A0AAB2> to abort.";
                    plugin.getChatPromptManager().startPrompt(player, header, subtext, new PromptCallback() {
                        @Override
                        public void onInput(@NotNull Player p, @NotNull String input) {
                            try {
                                // Only whole numbers of 0 or more are stored. '150' sets 150, '-5'
                                // is dropped without a message, and '1.5' fails to parse and is
                                // reported.
                                int pts = Integer.parseInt(input.trim());
                                if (pts >= 0) {
                                    req.setPlayerPointsCost(pts);
                                    MessageUtil.sendPrefixed(p, prefix, "<#00FF66>PlayerPoints requirement set to: <#FFAA00>" + pts + " Points");
                                    MessageUtil.playSound(p, "ENTITY_EXPERIENCE_ORB_PICKUP");
                                }
                            } catch (NumberFormatException e) {
                                MessageUtil.sendPrefixed(p, prefix, "<#FF3333>Invalid integer points amount!");
                            }
                            RequirementEditorGUI.open(plugin, p, session, slot, itemData);
                        }

                        @Override
                        public void onCancel(@NotNull Player p) {
                            RequirementEditorGUI.open(plugin, p, session, slot, itemData);
                        }
                    });
                }
                break;

            case RequirementEditorGUI.SLOT_PERMISSION: // Set Permission Requirement
                if (event.isRightClick()) {
                    req.setPermission(null);
                    MessageUtil.sendPrefixed(player, prefix, "<#FF3333>Cleared permission requirement.");
                    MessageUtil.playSound(player, "ENTITY_ITEM_BREAK");
                    RequirementEditorGUI.open(plugin, player, session, slot, itemData);
                } else {
                    String header = "<#AA00FF><bold>SET PERMISSION REQUIREMENT</bold>";
                    String subtext = "<#A0AAB2>Type the permission node in chat (e.g. <#00D2FF>amenus.vip<#A0AAB2>). Type <#FF3333>'cancel'<#A0AAB2> to abort.";
                    plugin.getChatPromptManager().startPrompt(player, header, subtext, new PromptCallback() {
                        @Override
                        public void onInput(@NotNull Player p, @NotNull String input) {
                            // Blank input leaves the permission as it was; otherwise the trimmed
                            // node is stored.
                            String node = input.trim();
                            if (!node.isEmpty()) {
                                req.setPermission(node);
                                MessageUtil.sendPrefixed(p, prefix, "<#00FF66>Permission requirement set to: <#AA00FF>" + node);
                                MessageUtil.playSound(p, "ENTITY_EXPERIENCE_ORB_PICKUP");
                            }
                            RequirementEditorGUI.open(plugin, p, session, slot, itemData);
                        }

                        @Override
                        public void onCancel(@NotNull Player p) {
                            RequirementEditorGUI.open(plugin, p, session, slot, itemData);
                        }
                    });
                }
                break;

            case RequirementEditorGUI.SLOT_ITEM: // Set required item in inventory
                if (event.isRightClick()) {
                    req.setRequiredItemMaterial(null);
                    req.setRequiredItemAmount(0);
                    MessageUtil.sendPrefixed(player, prefix, "<#FF3333>Cleared required item in inventory.");
                    MessageUtil.playSound(player, "ENTITY_ITEM_BREAK");
                    RequirementEditorGUI.open(plugin, player, session, slot, itemData);
                } else {
                    String header = "<#00D2FF><bold>SET REQUIRED ITEM IN INVENTORY</bold>";
                    String subtext = "<#A0AAB2>Format: <#00D2FF><material> <amount><#A0AAB2> (e.g. <#00D2FF>DIAMOND 5<#A0AAB2>). Type <#FF3333>'cancel'<#A0AAB2> to abort.";
                    plugin.getChatPromptManager().startPrompt(player, header, subtext, new PromptCallback() {
                        @Override
                        public void onInput(@NotNull Player p, @NotNull String input) {
                            // The input is split at the first space only: 'DIAMOND 5' gives
                            // DIAMOND and 5. A single word fails the format check. An unknown
                            // material or an amount that does not parse leaves the requirement
                            // unchanged.
                            String[] parts = input.split(" ", 2);
                            if (parts.length >= 2) {
                                Material mat = Material.matchMaterial(parts[0].trim().toUpperCase());
                                if (mat != null) {
                                    try {
                                        int amt = Integer.parseInt(parts[1].trim());
                                        req.setRequiredItemMaterial(mat);
                                        // Amounts below 1 are raised to 1, so 'DIAMOND 0' requires
                                        // one diamond. The message reads the stored amount back,
                                        // so it shows the raised value.
                                        req.setRequiredItemAmount(Math.max(1, amt));
                                        MessageUtil.sendPrefixed(p, prefix, "<#00FF66>Required item set to: <#FFAA00>" + req.getRequiredItemAmount() + "x " + mat.name());
                                        MessageUtil.playSound(p, "ENTITY_EXPERIENCE_ORB_PICKUP");
                                    } catch (NumberFormatException e) {
                                        MessageUtil.sendPrefixed(p, prefix, "<#FF3333>Invalid item amount!");
                                    }
                                } else {
                                    MessageUtil.sendPrefixed(p, prefix, "<#FF3333>Unknown material: " + parts[0]);
                                }
                            } else {
                                MessageUtil.sendPrefixed(p, prefix, "<#FF3333>Invalid format! Use: <material> <amount>");
                            }
                            RequirementEditorGUI.open(plugin, p, session, slot, itemData);
                        }

                        @Override
                        public void onCancel(@NotNull Player p) {
                            RequirementEditorGUI.open(plugin, p, session, slot, itemData);
                        }
                    });
                }
                break;

            case RequirementEditorGUI.SLOT_LEVEL: // Set Level Requirement
                if (event.isRightClick()) {
                    req.setLevel(0);
                    MessageUtil.sendPrefixed(player, prefix, "<#FF3333>Cleared level requirement.");
                    MessageUtil.playSound(player, "ENTITY_ITEM_BREAK");
                    RequirementEditorGUI.open(plugin, player, session, slot, itemData);
                } else {
                    String header = "<#00FF66><bold>SET EXPERIENCE LEVEL REQUIREMENT</bold>";
                    String subtext = "<#A0AAB2>Type the minimum vanilla level (e.g. <#FFAA00>30<#A0AAB2>). Type <#FF3333>'cancel'<#A0AAB2> to abort.";
                    plugin.getChatPromptManager().startPrompt(player, header, subtext, new PromptCallback() {
                        @Override
                        public void onInput(@NotNull Player p, @NotNull String input) {
                            try {
                                // Levels must parse as whole numbers of at least 0. Negative
                                // levels are dropped without a message, and text that does not
                                // parse is reported.
                                int lvl = Integer.parseInt(input.trim());
                                if (lvl >= 0) {
                                    req.setLevel(lvl);
                                    MessageUtil.sendPrefixed(p, prefix, "<#00FF66>Level requirement set to: <#FFAA00>Level " + lvl);
                                    MessageUtil.playSound(p, "ENTITY_EXPERIENCE_ORB_PICKUP");
                                }
                            } catch (NumberFormatException e) {
                                MessageUtil.sendPrefixed(p, prefix, "<#FF3333>Invalid level number!");
                            }
                            RequirementEditorGUI.open(plugin, p, session, slot, itemData);
                        }

                        @Override
                        public void onCancel(@NotNull Player p) {
                            RequirementEditorGUI.open(plugin, p, session, slot, itemData);
                        }
                    });
                }
                break;

            case RequirementEditorGUI.SLOT_PAPI: // Set PAPI condition requirement
                if (event.isRightClick()) {
                    req.setPapiCondition(null);
                    MessageUtil.sendPrefixed(player, prefix, "<#FF3333>Cleared PAPI condition.");
                    MessageUtil.playSound(player, "ENTITY_ITEM_BREAK");
                    RequirementEditorGUI.open(plugin, player, session, slot, itemData);
                } else {
                    String header = "<#FFAA00><bold>SET PAPI BOOLEAN CONDITION</bold>";
                    String subtext = "<#A0AAB2>Type condition (e.g. <#00D2FF>%vault_eco_balance% >= 500<#A0AAB2>). Type <#FF3333>'cancel'<#A0AAB2> to abort.";
                    plugin.getChatPromptManager().startPrompt(player, header, subtext, new PromptCallback() {
                        @Override
                        public void onInput(@NotNull Player p, @NotNull String input) {
                            // Blank input is ignored; otherwise the trimmed text is stored as the
                            // condition.
                            String cond = input.trim();
                            if (!cond.isEmpty()) {
                                req.setPapiCondition(cond);
                                MessageUtil.sendPrefixed(p, prefix, "<#00FF66>PAPI condition set to: <#FFAA00>" + cond);
                                MessageUtil.playSound(p, "ENTITY_EXPERIENCE_ORB_PICKUP");
                            }
                            RequirementEditorGUI.open(plugin, p, session, slot, itemData);
                        }

                        @Override
                        public void onCancel(@NotNull Player p) {
                            RequirementEditorGUI.open(plugin, p, session, slot, itemData);
                        }
                    });
                }
                break;

            case RequirementEditorGUI.SLOT_AUTO_DEDUCT: // Toggle Deduct on success
                // The deduct-on-success flag flips on each click, with no prompt.
                req.setDeductOnSuccess(!req.isDeductOnSuccess());
                MessageUtil.playSound(player, "UI_BUTTON_CLICK");
                RequirementEditorGUI.open(plugin, player, session, slot, itemData);
                break;

            case RequirementEditorGUI.SLOT_DENY_MSG: // Set Custom Deny Message
                if (event.isRightClick()) {
                    // Right-click sets the message to null, which the message to the player calls
                    // the default.
                    req.setDenyMessage(null);
                    MessageUtil.sendPrefixed(player, prefix, "<#00D2FF>Reset deny message to default.");
                    MessageUtil.playSound(player, "UI_BUTTON_CLICK");
                    RequirementEditorGUI.open(plugin, player, session, slot, itemData);
                } else {
                    String header = "<#FF3333><bold>SET CUSTOM DENY MESSAGE</bold>";
                    String subtext = "<#A0AAB2>Type message in chat (supports Hex & color codes). Type <#FF3333>'cancel'<#A0AAB2> to abort.";
                    plugin.getChatPromptManager().startPrompt(player, header, subtext, new PromptCallback() {
                        @Override public void onInput(@NotNull Player p, @NotNull String input) {
                            req.setDenyMessage(input);
                            MessageUtil.sendPrefixed(p, prefix, "<#00FF66>Deny message updated!");
                            MessageUtil.playSound(p, "ENTITY_EXPERIENCE_ORB_PICKUP");
                            RequirementEditorGUI.open(plugin, p, session, slot, itemData);
                        }
                        @Override public void onCancel(@NotNull Player p) {
                            RequirementEditorGUI.open(plugin, p, session, slot, itemData);
                        }
                    });
                }
                break;

            case RequirementEditorGUI.SLOT_DENY_SOUND: // Set Custom Deny Sound
                // Shift is tested before right, so shift-right also resets. The reset writes the
                // literal ENTITY_VILLAGER_NO, not null.
                if (event.isShiftClick()) {
                    req.setDenySound("ENTITY_VILLAGER_NO");
                    MessageUtil.sendPrefixed(player, prefix, "<#00D2FF>Reset deny sound to default.");
                    MessageUtil.playSound(player, "UI_BUTTON_CLICK");
                    RequirementEditorGUI.open(plugin, player, session, slot, itemData);
                } else if (event.isRightClick()) {
                    String header = "<#AA00FF><bold>SET CUSTOM DENY SOUND</bold>";
                    String subtext = "<#A0AAB2>Type sound name (e.g. <#00D2FF>ENTITY_VILLAGER_NO<#A0AAB2>). Type <#FF3333>'cancel'<#A0AAB2> to abort.";
                    plugin.getChatPromptManager().startPrompt(player, header, subtext, new PromptCallback() {
                        @Override public void onInput(@NotNull Player p, @NotNull String input) {
                            // The typed name is upper-cased, stored, then played through
                            // MessageUtil so the player hears the choice. This branch does not
                            // check whether the name is a real sound.
                            String soundName = input.trim().toUpperCase();
                            req.setDenySound(soundName);
                            MessageUtil.sendPrefixed(p, prefix, "<#00FF66>Deny sound updated to: <#AA00FF>" + soundName);
                            MessageUtil.playSound(p, soundName);
                            RequirementEditorGUI.open(plugin, p, session, slot, itemData);
                        }
                        @Override public void onCancel(@NotNull Player p) {
                            RequirementEditorGUI.open(plugin, p, session, slot, itemData);
                        }
                    });
                } else {
                    // Open Sound Browser GUI to select a sound
                    SoundBrowserGUI.open(plugin, player, session, slot, -1, SoundBrowserHolder.Context.REQUIREMENT_DENY);
                    // A plain click opens the browser in deny-sound mode with click type -1, since
                    // no action list is involved.
                    MessageUtil.playSound(player, "UI_BUTTON_CLICK");
                }
                break;

            case RequirementEditorGUI.SLOT_CLEAR_ALL: // Reset Requirements
                // Unlike the per-field right-clicks, this replaces the whole requirement object,
                // so the deny message, deny sound and deduct flag are reset too.
                itemData.setClickRequirement(new ItemRequirement());
                MessageUtil.sendPrefixed(player, prefix, "<#FF3333>All requirements cleared!");
                MessageUtil.playSound(player, "ENTITY_ITEM_BREAK");
                RequirementEditorGUI.open(plugin, player, session, slot, itemData);
                break;

            case RequirementEditorGUI.SLOT_BACK: // Back
                MessageUtil.playSound(player, "UI_BUTTON_CLICK");
                SlotContextMenuGUI.open(plugin, player, session, slot, itemData);
                break;
        }
    }

    /**
     * Handles the currency chooser. Each currency button carries its id in its first lore line.
     * Choosing one asks for an amount in chat, then sets currency and amount together on the
     * item's click requirement.
     */
    private void handleCurrencySelectorClick(InventoryClickEvent event, Player player, CurrencySelectorHolder holder) {
        int rawSlot = event.getRawSlot();
        if (rawSlot >= event.getInventory().getSize()) return;

        if (rawSlot == CurrencySelectorGUI.SLOT_RETURN) { // Back button
            RequirementEditorGUI.open(plugin, player, holder.getSession(), holder.getSlot(), holder.getItemData());
            MessageUtil.playSound(player, plugin.getConfig().getString("sounds.click", "UI_BUTTON_CLICK"));
            return;
        }

        ItemStack clicked = event.getCurrentItem();
        // Null slots, gray panes and barriers are skipped. An AIR stack has no meta, so it yields
        // no id below and also does nothing.
        if (clicked == null || clicked.getType() == Material.GRAY_STAINED_GLASS_PANE || clicked.getType() == Material.BARRIER) return;

        String currency = null;
        if (clicked.hasItemMeta() && clicked.getItemMeta().hasLore()) {
            String rawLore = clicked.getItemMeta().getLore().get(0);
            // The id is recovered from the display text: colours are stripped, the text 'Currency
            // ID: ' is removed and the rest is trimmed, so a line reading 'Currency ID: gems'
            // gives 'gems'. An item without lore gives no id, and the click does nothing.
            currency = ChatColor.stripColor(rawLore).replace("Currency ID: ", "").trim();
        }

        if (currency != null && !currency.isEmpty()) {
            // The copy is effectively final, which lets the anonymous callback capture it.
            String selectedCurrency = currency;
            String prefix = plugin.getMessages().getString("prefix", "");
            String header = "<#00FF66><bold>SET COINSENGINE AMOUNT</bold>";
            String subtext = "<#A0AAB2>Selected: <#00D2FF>" + selectedCurrency + "<#A0AAB2>. Type the amount required (e.g. <#FFAA00>500<#A0AAB2>). Type <#FF3333>'cancel'<#A0AAB2> to abort.";
            plugin.getChatPromptManager().startPrompt(player, header, subtext, new PromptCallback() {
                @Override
                public void onInput(@NotNull Player p, @NotNull String input) {
                    try {
                        double cost = Double.parseDouble(input.trim());
                        // Negative amounts are dropped without a message. A valid amount sets
                        // currency and cost in one step, on the requirement read through the
                        // holder when the text arrives.
                        if (cost >= 0.0) {
                            holder.getItemData().getClickRequirement().setCoinsEngineCurrency(selectedCurrency);
                            holder.getItemData().getClickRequirement().setCoinsEngineCost(cost);
                            MessageUtil.sendPrefixed(p, prefix, "<#00FF66>CoinsEngine requirement set to: <#00D2FF>" + cost + " " + selectedCurrency);
                            MessageUtil.playSound(p, "ENTITY_EXPERIENCE_ORB_PICKUP");
                        }
                    } catch (NumberFormatException e) {
                        MessageUtil.sendPrefixed(p, prefix, "<#FF3333>Invalid cost amount!");
                    }
                    RequirementEditorGUI.open(plugin, p, holder.getSession(), holder.getSlot(), holder.getItemData());
                }

                @Override
                public void onCancel(@NotNull Player p) {
                    RequirementEditorGUI.open(plugin, p, holder.getSession(), holder.getSlot(), holder.getItemData());
                }
            });
        }
    }

    /**
     * Handles the chooser between the four per-click action lists, plus one button that adds an
     * action to all four lists at once.
     */
    private void handleClickTypeSelectorClick(InventoryClickEvent event, Player player, ClickTypeSelectorHolder holder) {
        int rawSlot = event.getRawSlot();
        if (rawSlot >= event.getInventory().getSize()) return;

        EditorSession session = holder.getSession();
        int slot = holder.getSlot();
        MenuItemData itemData = holder.getItemData();

        switch (rawSlot) {
            case ClickTypeSelectorGUI.SLOT_LEFT: // Left Click Actions
                ActionEditorGUI.open(plugin, player, session, slot, itemData, ActionEditorGUI.TYPE_LEFT_CLICK);
                break;
            case ClickTypeSelectorGUI.SLOT_RIGHT: // Right Click Actions
                ActionEditorGUI.open(plugin, player, session, slot, itemData, ActionEditorGUI.TYPE_RIGHT_CLICK);
                break;
            case ClickTypeSelectorGUI.SLOT_SHIFT: // Shift Click Actions
                ActionEditorGUI.open(plugin, player, session, slot, itemData, ActionEditorGUI.TYPE_SHIFT_CLICK);
                break;
            case ClickTypeSelectorGUI.SLOT_MIDDLE: // Middle Click Actions
                ActionEditorGUI.open(plugin, player, session, slot, itemData, ActionEditorGUI.TYPE_MIDDLE_CLICK);
                break;
            case ClickTypeSelectorGUI.SLOT_ANY: // Add Universal Action
                String prefix = plugin.getMessages().getString("prefix", "");
                String header = "<#FFAA00><bold>ADD UNIVERSAL ACTION</bold>";
                String subtext = "<#A0AAB2>Type action (e.g. <#00D2FF>[message] Hello!<#A0AAB2>). This adds to Left, Right, Shift, & Middle clicks. Type <#FF3333>'cancel'<#A0AAB2> to abort.";
                plugin.getChatPromptManager().startPrompt(player, header, subtext, new PromptCallback() {
                    @Override
                    public void onInput(@NotNull Player p, @NotNull String input) {
                        // The text is parsed by the importer's action parser, so it takes the
                        // bracket form shown in the prompt, such as '[message] Hello!'. A null
                        // result means the text could not be parsed, and nothing is added.
                        MenuAction action = DeluxeMenusImporter.parseDeluxeAction(input);
                        if (action != null) {
                            // The one parsed MenuAction object goes into all four lists, so the
                            // lists share that instance rather than holding copies.
                            itemData.getLeftClickActions().add(action);
                            itemData.getRightClickActions().add(action);
                            itemData.getShiftClickActions().add(action);
                            itemData.getMiddleClickActions().add(action);
                            MessageUtil.sendPrefixed(p, prefix, "<#00FF66>Universal action added to all click types!");
                            MessageUtil.playSound(p, "ENTITY_EXPERIENCE_ORB_PICKUP");
                        } else {
                            MessageUtil.sendPrefixed(p, prefix, "<#FF3333>Failed to parse action.");
                        }
                        ClickTypeSelectorGUI.open(plugin, p, session, slot, itemData);
                    }

                    @Override
                    public void onCancel(@NotNull Player p) {
                        ClickTypeSelectorGUI.open(plugin, p, session, slot, itemData);
                    }
                });
                break;
            case ClickTypeSelectorGUI.SLOT_BACK: // Back
                MessageUtil.playSound(player, "UI_BUTTON_CLICK");
                // Back leaves the chooser for the slot's context menu with the same item.
                SlotContextMenuGUI.open(plugin, player, session, slot, itemData);
                break;
        }
    }
}
