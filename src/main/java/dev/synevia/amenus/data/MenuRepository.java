/*
 * Keeps menus that are read from the YAML files in the plugin's "menus" folder in a cache keyed by
 * lowercased id, alongside a second table that maps each open command to its menu. loadAllMenus
 * reads every file through loadMenuFromFile and the recursive loadItemFromSection. saveMenu goes
 * the other way through saveItemToSection, writing a sibling temp file and then moving it over the
 * target. Registering, saving, deleting and a completed full load each finish with
 * rebuildCommandMap, which refills the command table from the cache and asks the plugin's dynamic
 * command manager to refresh. Timestamps recorded at load and save let callers test whether a file
 * has changed on disk since.
 */
package dev.synevia.amenus.data;

import dev.synevia.amenus.aMenusPlugin;
import dev.synevia.amenus.actions.MenuAction;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemFlag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles file I/O, parsing, caching, and saving for menus.
 * Ensures atomic file writes, and supports hot-reloading and external edits checks.
 */
public class MenuRepository {
    /**
     * Supplies the data folder, the config holding the debug flag, the logger and the dynamic
     * command manager.
     */
    private final aMenusPlugin plugin;
    /**
     * Each menu lives directly in this folder as a file named after its lowercased id plus ".yml",
     * so id and file name can be derived from each other.
     */
    private final File menusFolder;

    // Caches for loaded menus: ID -> MenuData
    private final Map<String, MenuData> menus = new ConcurrentHashMap<>();

    // Command cache for O(1) command lookup: Command -> MenuData
    private final Map<String, MenuData> commandMap = new ConcurrentHashMap<>();

    /**
     * Creates the menus folder, including any missing parent folders, so that later listing and
     * saving have a place to work in.
     */
    public MenuRepository(@NotNull aMenusPlugin plugin) {
        this.plugin = plugin;
        this.menusFolder = new File(plugin.getDataFolder(), "menus");
        if (!menusFolder.exists()) {
            menusFolder.mkdirs();
        }
    }

    /**
     * Loads all menus from the menus directory.
     * Skips invalid slot positions and ensures safe deserialization.
     */
    public void loadAllMenus() {
        // The cache is emptied first, so a menu whose file was removed or now fails to parse is
        // gone after the reload.
        menus.clear();
        if (!menusFolder.exists()) {
            menusFolder.mkdirs();
            // A missing folder is recreated and the load ends with no menus, and no open commands.
            rebuildCommandMap();
            return;
        }

        // Temp files written by saveMenu end in ".yml.tmp", so they are never picked up as menus.
        File[] files = menusFolder.listFiles((dir, name) -> name.endsWith(".yml") && !name.endsWith(".tmp"));
        // listFiles gives null when the folder cannot be read, and the load then ends with the
        // cache left empty.
        if (files == null) return;

        for (File file : files) {
            // Every ".yml" is removed and the rest is lowercased, so "Shop.yml" becomes "shop".
            // Two files that differ only in case get the same id, and whichever is put last wins.
            String menuId = file.getName().replace(".yml", "").toLowerCase(Locale.ROOT);
            // Catching per file means one broken file is logged and skipped while the rest still
            // load.
            try {
                MenuData menu = loadMenuFromFile(file, menuId);
                // loadMenuFromFile as written either returns a menu or throws, so this check only
                // honours its nullable signature.
                if (menu != null) {
                    menus.put(menuId, menu);
                    // The debug flag is read from the plugin config on each file and counts as
                    // false when absent.
                    if (plugin.getConfig().getBoolean("debug", false)) {
                        plugin.getLogger().info("Loaded menu '" + menuId + "' with " + menu.getSlots().size() + " items.");
                    }
                }
            } catch (Exception e) {
                plugin.getLogger().severe("Failed to parse menu file: " + file.getName() + " -> " + e.getMessage());
            }
        }
        // Only menus that parsed without an exception are counted.
        plugin.getLogger().info("Loaded " + menus.size() + " custom visual menus.");
        rebuildCommandMap();
    }

    @Nullable
    public MenuData getMenu(@NotNull String id) {
        // Lookups lowercase with the root locale so they match the keys stored at load, register
        // and save, whatever the server's default locale is.
        return menus.get(id.toLowerCase(Locale.ROOT));
    }

    @NotNull
    public Collection<MenuData> getAllMenus() {
        // This is a read-only view backed by the live map, so it shows later loads and deletes,
        // and callers cannot change the cache through it.
        return Collections.unmodifiableCollection(menus.values());
    }

    public boolean hasMenu(@NotNull String id) {
        return menus.containsKey(id.toLowerCase(Locale.ROOT));
    }

    public void registerMenu(@NotNull MenuData menu) {
        // Only the in-memory entry is replaced; nothing reaches disk until saveMenu is called, and
        // the next loadAllMenus drops a menu that has no file.
        menus.put(menu.getId().toLowerCase(Locale.ROOT), menu);
        rebuildCommandMap();
    }

    @Nullable
    public MenuData getMenuByOpenCommand(@NotNull String command) {
        // The typed command is trimmed and lowercased before the lookup, so " Shop " finds a menu
        // registered with "shop".
        return commandMap.get(command.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Checks if the menu file has been modified externally since last load.
     */
    public boolean isFileModifiedExternally(@NotNull String menuId, long lastKnownTimestamp) {
        // The path is built the same way as in saveMenu, so both refer to the same file.
        File file = new File(menusFolder, menuId.toLowerCase(Locale.ROOT) + ".yml");
        // A missing file reports no change rather than a modification.
        if (!file.exists()) return false;
        // With a last known time of 1000 ms, a file stamped 1040 counts as unchanged and one
        // stamped 1051 counts as modified.
        long currentLastModified = file.lastModified();
        // Tolerate up to 50ms timestamp difference to avoid race condition with our own saves
        return currentLastModified > (lastKnownTimestamp + 50);
    }

    /**
     * Saves a menu configuration to YAML file atomically (via .tmp write then move).
     *
     * @param menu The menu to save.
     * @return true if save was successful.
     */
    public synchronized boolean saveMenu(@NotNull MenuData menu) {
        // Lowercasing keeps the file name and cache key consistent with loadAllMenus and getMenu.
        String menuId = menu.getId().toLowerCase(Locale.ROOT);
        File targetFile = new File(menusFolder, menuId + ".yml");
        // The temp file sits in the same folder, so the move below stays on one filesystem, which
        // an atomic move needs.
        File tempFile = new File(menusFolder, menuId + ".yml.tmp");

        // A fresh configuration is built instead of the existing file being edited, so any key in
        // the file that is not modelled by MenuData is dropped on save.
        YamlConfiguration config = new YamlConfiguration();
        config.set("title", menu.getTitle());
        config.set("size", menu.getSize());

        // 1. Global Menu Settings
        if (!menu.getOpenCommands().isEmpty()) {
            config.set("open-commands", menu.getOpenCommands());
        } else {
            // Setting null removes the key, so a menu with no open commands writes no
            // "open-commands" entry.
            config.set("open-commands", null);
        }

        // Each action is stored as the single string from serialize and is turned back by
        // MenuAction.deserialize in loadMenuFromFile, so the two must stay inverse.
        if (!menu.getOpenActions().isEmpty()) {
            List<String> openList = new ArrayList<>();
            for (MenuAction action : menu.getOpenActions()) {
                openList.add(action.serialize());
            }
            config.set("open-actions", openList);
        }

        if (!menu.getCloseActions().isEmpty()) {
            List<String> closeList = new ArrayList<>();
            for (MenuAction action : menu.getCloseActions()) {
                closeList.add(action.serialize());
            }
            config.set("close-actions", closeList);
        }

        // 2. Serialize Slots Items
        ConfigurationSection slotsSection = config.createSection("slots");
        // Slot numbers become string section keys, for example slot 13 becomes "13", which
        // loadMenuFromFile reads back with Integer.parseInt.
        for (Map.Entry<Integer, MenuItemData> entry : menu.getSlots().entrySet()) {
            int slot = entry.getKey();
            MenuItemData item = entry.getValue();

            ConfigurationSection itemSection = slotsSection.createSection(String.valueOf(slot));
            saveItemToSection(itemSection, item);
        }

        // 3. Atomic File Writing
        try {
            // Write to .tmp file first
            config.save(tempFile);

            // Atomically replace the real file
            Path tempPath = tempFile.toPath();
            Path targetPath = targetFile.toPath();

            try {
                // An atomic move either fully replaces the target or fails, so a reader never sees
                // a half-written menu file.
                Files.move(tempPath, targetPath, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicEx) {
                // Fallback if the OS does not support atomic move
                Files.move(tempPath, targetPath, StandardCopyOption.REPLACE_EXISTING);
            }

            // Update track timestamp on memory map so that external check doesn't immediately trigger
            menu.setLastLoadedTimestamp(targetFile.lastModified());
            // The cache holds the very instance passed in, so later changes to it are visible
            // through getMenu before the next save.
            menus.put(menuId, menu);
            // The open commands may have changed with this save, so the command table is refilled.
            rebuildCommandMap();
            return true;
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save menu file atomically: " + menuId + ".yml -> " + e.getMessage());
            // The leftover temp file is removed so no partial write stays behind in the folder.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            return false;
        }
    }

    /**
     * Writes only values that differ from what loadItemFromSection assumes for a missing key:
     * amount 1, custom-model-data 0, glowing false, deduct-on-success true, deny-sound
     * ENTITY_VILLAGER_NO and close-on-deny false. If a default changes on one side, it must change on the other too, or
     * saved menus will read back differently.
     */
    private void saveItemToSection(@NotNull ConfigurationSection itemSection, @NotNull MenuItemData item) {
        // The material is always written, by its enum name, which the loader resolves with
        // matchMaterial.
        itemSection.set("material", item.getMaterial().name());
        // An amount of 1 or less is left out, and the loader's default of 1 then applies, so a
        // stored 0 reads back as 1.
        if (item.getAmount() > 1) itemSection.set("amount", item.getAmount());

        // Null and empty ids are both left out, and the loader then gets null, so an empty id
        // reads back as null.
        if (item.getCustomItemId() != null && !item.getCustomItemId().isEmpty()) {
            itemSection.set("custom-item-id", item.getCustomItemId());
        }

        if (item.getName() != null && !item.getName().isEmpty()) {
            itemSection.set("name", item.getName());
        }
        if (!item.getLore().isEmpty()) {
            itemSection.set("lore", item.getLore());
        }

        // Zero or negative model data is left out and reads back as 0.
        if (item.getCustomModelData() > 0) {
            itemSection.set("custom-model-data", item.getCustomModelData());
        }

        if (item.isGlowing()) {
            itemSection.set("glowing", true);
        }

        if (item.getSkullOwner() != null && !item.getSkullOwner().isEmpty()) {
            itemSection.set("skull-owner", item.getSkullOwner());
        }
        if (item.getSkullTexture() != null && !item.getSkullTexture().isEmpty()) {
            itemSection.set("skull-texture", item.getSkullTexture());
        }

        // Requirement
        if (item.getClickRequirement().hasRequirements()) {
            // The section is written only when hasRequirements is true; otherwise the loader finds
            // no section and the item keeps its default click requirement.
            ConfigurationSection reqSection = itemSection.createSection("requirement");
            if (item.getClickRequirement().getPrice() > 0) {
                reqSection.set("price", item.getClickRequirement().getPrice());
            }
            // Currency and cost are written together or not at all, so a currency with a cost of 0
            // is lost on reload.
            if (item.getClickRequirement().getCoinsEngineCurrency() != null &&
                    item.getClickRequirement().getCoinsEngineCost() > 0) {
                reqSection.set("coinsengine-currency", item.getClickRequirement().getCoinsEngineCurrency());
                reqSection.set("coinsengine-cost", item.getClickRequirement().getCoinsEngineCost());
            }
            if (item.getClickRequirement().getPlayerPointsCost() > 0) {
                reqSection.set("playerpoints-cost", item.getClickRequirement().getPlayerPointsCost());
            }
            if (item.getClickRequirement().getPermission() != null) {
                reqSection.set("permission", item.getClickRequirement().getPermission());
            }
            if (item.getClickRequirement().getLevel() > 0) {
                reqSection.set("level", item.getClickRequirement().getLevel());
            }
            // Material and amount are paired the same way; a material with amount 0 writes neither
            // key.
            if (item.getClickRequirement().getRequiredItemMaterial() != null &&
                    item.getClickRequirement().getRequiredItemAmount() > 0) {
                reqSection.set("required-item-material", item.getClickRequirement().getRequiredItemMaterial().name());
                reqSection.set("required-item-amount", item.getClickRequirement().getRequiredItemAmount());
            }
            if (item.getClickRequirement().getPapiCondition() != null) {
                reqSection.set("papi-condition", item.getClickRequirement().getPapiCondition());
            }
            // Written only when false, because a missing key reads back as true.
            if (!item.getClickRequirement().isDeductOnSuccess()) {
                reqSection.set("deduct-on-success", false);
            }
            // A null sound is also left out and therefore reads back as the default sound.
            if (item.getClickRequirement().getDenySound() != null && !item.getClickRequirement().getDenySound().equals("ENTITY_VILLAGER_NO")) {
                reqSection.set("deny-sound", item.getClickRequirement().getDenySound());
            }
            if (item.getClickRequirement().getDenyMessage() != null) {
                reqSection.set("deny-message", item.getClickRequirement().getDenyMessage());
            }
            if (item.getClickRequirement().isCloseOnDeny()) {
                reqSection.set("close-on-deny", true);
            }
        }

        // View Requirement
        if (item.getViewRequirement().hasRequirements()) {
            // View-requirement keys use underscores while click-requirement keys use hyphens; the
            // loader uses the same spelling on each side, and any rename has to change both.
            ConfigurationSection viewReqSection = itemSection.createSection("view_requirement");
            if (item.getViewRequirement().getPermission() != null) {
                viewReqSection.set("permission", item.getViewRequirement().getPermission());
            }
            if (item.getViewRequirement().getMinPrice() > 0) {
                viewReqSection.set("min_price", item.getViewRequirement().getMinPrice());
            }
            if (item.getViewRequirement().getMinLevel() > 0) {
                viewReqSection.set("min_level", item.getViewRequirement().getMinLevel());
            }
            if (item.getViewRequirement().getPapiCondition() != null) {
                viewReqSection.set("papi_condition", item.getViewRequirement().getPapiCondition());
            }
        }

        // Fallback Item
        if (item.getFallbackItem() != null) {
            ConfigurationSection fallbackSection = itemSection.createSection("fallback_item");
            // Recursion saves the fallback under the same omit rules, and a fallback's own
            // fallback nests one level deeper.
            saveItemToSection(fallbackSection, item.getFallbackItem());
        }

        // Animated Frames
        if (item.hasAnimation()) {
            // The interval is always written when there is an animation; the loader's default of
            // 10 applies only to hand-written files.
            ConfigurationSection animSection = itemSection.createSection("animation");
            animSection.set("interval", item.getAnimationIntervalTicks());
            // Frames go out as a YAML list of plain maps so their order is kept, and the loader
            // reads them back with getMapList.
            List<Map<String, Object>> frameList = new ArrayList<>();
            for (ItemFrame frame : item.getAnimationFrames()) {
                Map<String, Object> map = new LinkedHashMap<>();
                // A null material is left out and a frame then reads back with a null material.
                // Frames carry no skull owner or custom item id.
                if (frame.getMaterial() != null) map.put("material", frame.getMaterial().name());
                if (frame.getAmount() > 1) map.put("amount", frame.getAmount());
                if (frame.getName() != null) map.put("name", frame.getName());
                if (!frame.getLore().isEmpty()) map.put("lore", frame.getLore());
                if (frame.getCustomModelData() > 0) map.put("custom-model-data", frame.getCustomModelData());
                if (frame.isGlowing()) map.put("glowing", true);
                if (frame.getSkullTexture() != null) map.put("skull-texture", frame.getSkullTexture());
                frameList.add(map);
            }
            animSection.set("frames", frameList);
        }

        // Flags
        if (!item.getFlags().isEmpty()) {
            // Flags are stored by enum name; the loader silently drops names it cannot match.
            List<String> flagNames = new ArrayList<>();
            for (ItemFlag flag : item.getFlags()) {
                flagNames.add(flag.name());
            }
            itemSection.set("flags", flagNames);
        }

        // Click Actions
        if (!item.getLeftClickActions().isEmpty() ||
                !item.getRightClickActions().isEmpty() ||
                !item.getShiftClickActions().isEmpty() ||
                !item.getMiddleClickActions().isEmpty()) {

            // The actions section is created only if at least one of the four lists has entries,
            // and an empty list gets no key.
            ConfigurationSection actionsSection = itemSection.createSection("actions");

            if (!item.getLeftClickActions().isEmpty()) {
                List<String> leftList = new ArrayList<>();
                for (MenuAction action : item.getLeftClickActions()) {
                    leftList.add(action.serialize());
                }
                actionsSection.set("left_click", leftList);
            }

            if (!item.getRightClickActions().isEmpty()) {
                List<String> rightList = new ArrayList<>();
                for (MenuAction action : item.getRightClickActions()) {
                    rightList.add(action.serialize());
                }
                actionsSection.set("right_click", rightList);
            }

            if (!item.getShiftClickActions().isEmpty()) {
                List<String> shiftList = new ArrayList<>();
                for (MenuAction action : item.getShiftClickActions()) {
                    shiftList.add(action.serialize());
                }
                actionsSection.set("shift_click", shiftList);
            }

            if (!item.getMiddleClickActions().isEmpty()) {
                List<String> middleList = new ArrayList<>();
                for (MenuAction action : item.getMiddleClickActions()) {
                    middleList.add(action.serialize());
                }
                actionsSection.set("middle_click", middleList);
            }
        }
    }

    /**
     * Deletes a menu from disk and memory map.
     */
    public synchronized boolean deleteMenu(@NotNull String menuId) {
        // The same lowercasing as in saveMenu and loadAllMenus, so any case of the id finds the
        // file.
        String normalizedId = menuId.toLowerCase(Locale.ROOT);
        // The menu leaves the cache even when no file exists. In that case the method returns
        // false, and the command map is still rebuilt without the menu's open commands.
        menus.remove(normalizedId);
        File file = new File(menusFolder, normalizedId + ".yml");
        File tempFile = new File(menusFolder, normalizedId + ".yml.tmp");
        // A temp file left over from a failed save is removed as well.
        if (tempFile.exists()) tempFile.delete();
        if (file.exists()) {
            // The result of File.delete becomes the return value, and the command table is
            // refilled in either case.
            boolean result = file.delete();
            rebuildCommandMap();
            return result;
        }
        rebuildCommandMap();
        return false;
    }

    @Nullable
    private MenuData loadMenuFromFile(@NotNull File file, @NotNull String menuId) throws IOException, InvalidConfigurationException {
        // load throws on a file that is not valid YAML, so loadAllMenus skips it with its log line.
        YamlConfiguration config = new YamlConfiguration();
        config.load(file);

        // A missing title gets a built-in markup title, and a missing size gets 54.
        String title = config.getString("title", "<#333333><bold>MENU</bold>");
        int size = config.getInt("size", 54);

        MenuData menu = new MenuData(menuId, title, size);
        // Recording the file's modification time here lets isFileModifiedExternally compare
        // against the copy that was actually loaded.
        menu.setLastLoadedTimestamp(file.lastModified());

        // 1. Open Commands
        List<String> openCmds = config.getStringList("open-commands");
        // Commands are set only when some are listed; otherwise the menu keeps whatever MenuData
        // starts with.
        if (!openCmds.isEmpty()) {
            menu.setOpenCommands(openCmds);
        }

        // 2. Lifecycle Actions
        List<String> openActionStrings = config.getStringList("open-actions");
        if (!openActionStrings.isEmpty()) {
            List<MenuAction> openActions = new ArrayList<>();
            // Every string passes through MenuAction.deserialize; an exception there ends this
            // file's load and is logged by the caller.
            for (String raw : openActionStrings) {
                openActions.add(MenuAction.deserialize(raw));
            }
            menu.setOpenActions(openActions);
        }

        List<String> closeActionStrings = config.getStringList("close-actions");
        if (!closeActionStrings.isEmpty()) {
            List<MenuAction> closeActions = new ArrayList<>();
            for (String raw : closeActionStrings) {
                closeActions.add(MenuAction.deserialize(raw));
            }
            menu.setCloseActions(closeActions);
        }

        // 3. Parse Items
        ConfigurationSection slotsSection = config.getConfigurationSection("slots");
        if (slotsSection != null) {
            // Only direct children are listed, so each key is one slot and its nested keys belong
            // to that item.
            for (String slotKey : slotsSection.getKeys(false)) {
                try {
                    // A key such as "13" parses to 13, while a key such as "a" throws and is
                    // logged and skipped below.
                    int slot = Integer.parseInt(slotKey);
                    // What counts as a valid slot is decided by MenuData; rejected slots are
                    // logged and the rest of the file still loads.
                    if (!menu.isValidSlot(slot)) {
                        plugin.getLogger().warning("Skipping out-of-bounds slot " + slot + " in menu '" + menuId + "'.");
                        continue;
                    }
                    ConfigurationSection itemSection = slotsSection.getConfigurationSection(slotKey);
                    // A slot key holding a plain value instead of a section is skipped without a
                    // log line.
                    if (itemSection == null) continue;

                    MenuItemData itemData = loadItemFromSection(itemSection);
                    // loadItemFromSection as written always returns an item, so every valid slot
                    // section becomes an item.
                    if (itemData != null) {
                        menu.setItem(slot, itemData);
                    }
                } catch (NumberFormatException e) {
                    plugin.getLogger().warning("Invalid slot key '" + slotKey + "' in menu '" + menuId + "'.");
                }
            }
        }

        return menu;
    }

    @Nullable
    private MenuItemData loadItemFromSection(@NotNull ConfigurationSection itemSection) {
        // A missing or unrecognised material falls back to STONE, so a typo still shows an item
        // instead of dropping the slot.
        String matString = itemSection.getString("material", "STONE");
        Material material = Material.matchMaterial(matString);
        if (material == null) material = Material.STONE;

        MenuItemData itemData = new MenuItemData(material);
        // These defaults are the values saveItemToSection leaves out, so an item that was saved
        // and reloaded keeps its values.
        itemData.setAmount(itemSection.getInt("amount", 1));
        itemData.setCustomItemId(itemSection.getString("custom-item-id"));
        itemData.setName(itemSection.getString("name"));
        itemData.setLore(itemSection.getStringList("lore"));
        itemData.setCustomModelData(itemSection.getInt("custom-model-data", 0));
        itemData.setGlowing(itemSection.getBoolean("glowing", false));
        itemData.setSkullOwner(itemSection.getString("skull-owner"));
        itemData.setSkullTexture(itemSection.getString("skull-texture"));

        // Requirements
        ConfigurationSection reqSection = itemSection.getConfigurationSection("requirement");
        // Without a section the item keeps the click requirement it was constructed with.
        if (reqSection != null) {
            ItemRequirement req = new ItemRequirement();
            req.setPrice(reqSection.getDouble("price", 0));
            req.setCoinsEngineCurrency(reqSection.getString("coinsengine-currency"));
            req.setCoinsEngineCost(reqSection.getDouble("coinsengine-cost", 0));
            req.setPlayerPointsCost(reqSection.getInt("playerpoints-cost", 0));
            req.setPermission(reqSection.getString("permission"));
            req.setLevel(reqSection.getInt("level", 0));

            String reqMatName = reqSection.getString("required-item-material");
            if (reqMatName != null) {
                // An unknown material name gives null here, and saveItemToSection then writes
                // neither required-item key.
                req.setRequiredItemMaterial(Material.matchMaterial(reqMatName));
            }
            req.setRequiredItemAmount(reqSection.getInt("required-item-amount", 0));
            req.setPapiCondition(reqSection.getString("papi-condition"));
            req.setDeductOnSuccess(reqSection.getBoolean("deduct-on-success", true));
            // A missing key yields the default deny sound that saveItemToSection leaves unwritten.
            req.setDenySound(reqSection.getString("deny-sound", "ENTITY_VILLAGER_NO"));
            req.setDenyMessage(reqSection.getString("deny-message"));
            req.setCloseOnDeny(reqSection.getBoolean("close-on-deny", false));

            itemData.setClickRequirement(req);
        }

        // View Requirements
        ConfigurationSection viewReqSection = itemSection.getConfigurationSection("view_requirement");
        if (viewReqSection != null) {
            ItemViewRequirement viewReq = new ItemViewRequirement();
            viewReq.setPermission(viewReqSection.getString("permission"));
            viewReq.setMinPrice(viewReqSection.getDouble("min_price", 0));
            viewReq.setMinLevel(viewReqSection.getInt("min_level", 0));
            viewReq.setPapiCondition(viewReqSection.getString("papi_condition"));
            itemData.setViewRequirement(viewReq);
        }

        // Fallbacks
        ConfigurationSection fallbackSection = itemSection.getConfigurationSection("fallback_item");
        if (fallbackSection != null) {
            // Recursion reads nested fallbacks to whatever depth the file holds.
            MenuItemData fallback = loadItemFromSection(fallbackSection);
            itemData.setFallbackItem(fallback);
        }

        // Animations
        ConfigurationSection animSection = itemSection.getConfigurationSection("animation");
        if (animSection != null) {
            // A missing interval defaults to 10 ticks.
            itemData.setAnimationIntervalTicks(animSection.getInt("interval", 10));
            List<Map<?, ?>> rawFrames = animSection.getMapList("frames");
            List<ItemFrame> frames = new ArrayList<>();
            for (Map<?, ?> rawMap : rawFrames) {
                ItemFrame frame = new ItemFrame();
                // Map values arrive as raw objects, so each is converted through String.valueOf,
                // and a missing key leaves the frame's own default.
                if (rawMap.containsKey("material")) {
                    // An unrecognised name gives a null material for this frame, not STONE as for
                    // items.
                    Material fMat = Material.matchMaterial(String.valueOf(rawMap.get("material")));
                    frame.setMaterial(fMat);
                }
                if (rawMap.containsKey("amount")) {
                    try {
                        // "3" sets 3, while a value such as "three" is ignored and the frame keeps
                        // its default amount.
                        frame.setAmount(Integer.parseInt(String.valueOf(rawMap.get("amount"))));
                    } catch (NumberFormatException ignored) {
                    }
                }
                if (rawMap.containsKey("name")) {
                    frame.setName(String.valueOf(rawMap.get("name")));
                }
                // Lore is taken only when the value is a list, and each entry is turned into text,
                // so numbers become strings.
                if (rawMap.containsKey("lore") && rawMap.get("lore") instanceof List<?> list) {
                    List<String> loreLines = new ArrayList<>();
                    for (Object line : list) {
                        loreLines.add(String.valueOf(line));
                    }
                    frame.setLore(loreLines);
                }
                if (rawMap.containsKey("custom-model-data")) {
                    try {
                        frame.setCustomModelData(Integer.parseInt(String.valueOf(rawMap.get("custom-model-data"))));
                    } catch (NumberFormatException ignored) {
                    }
                }
                if (rawMap.containsKey("glowing")) {
                    // parseBoolean is true only for "true" in any case; any other value gives
                    // false.
                    frame.setGlowing(Boolean.parseBoolean(String.valueOf(rawMap.get("glowing"))));
                }
                if (rawMap.containsKey("skull-texture")) {
                    frame.setSkullTexture(String.valueOf(rawMap.get("skull-texture")));
                }
                frames.add(frame);
            }
            itemData.setAnimationFrames(frames);
        }

        // Hidden View Flags
        List<String> flagStrings = itemSection.getStringList("flags");
        // valueOf needs the exact enum name, so unknown or misspelled flags are dropped without a
        // log line.
        List<ItemFlag> flags = new ArrayList<>();
        for (String flagName : flagStrings) {
            try {
                flags.add(ItemFlag.valueOf(flagName));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // Flags are always set, even to an empty list when the key is absent.
        itemData.setFlags(flags);

        // Click Actions
        ConfigurationSection actionsSection = itemSection.getConfigurationSection("actions");
        if (actionsSection != null) {
            // Left Click
            List<String> leftList = actionsSection.getStringList("left_click");
            List<MenuAction> leftActions = new ArrayList<>();
            for (String rawAction : leftList) {
                leftActions.add(MenuAction.deserialize(rawAction));
            }
            itemData.setLeftClickActions(leftActions);

            // Right Click
            List<String> rightList = actionsSection.getStringList("right_click");
            List<MenuAction> rightActions = new ArrayList<>();
            for (String rawAction : rightList) {
                rightActions.add(MenuAction.deserialize(rawAction));
            }
            itemData.setRightClickActions(rightActions);

            // Shift Click
            List<String> shiftList = actionsSection.getStringList("shift_click");
            List<MenuAction> shiftActions = new ArrayList<>();
            for (String rawAction : shiftList) {
                shiftActions.add(MenuAction.deserialize(rawAction));
            }
            itemData.setShiftClickActions(shiftActions);

            // Middle Click
            List<String> middleList = actionsSection.getStringList("middle_click");
            List<MenuAction> middleActions = new ArrayList<>();
            for (String rawAction : middleList) {
                middleActions.add(MenuAction.deserialize(rawAction));
            }
            itemData.setMiddleClickActions(middleActions);
        }

        return itemData;
    }

    /**
     * Refills the command table from every cached menu; when two menus share a command, whichever
     * the cache iterates later keeps it.
     */
    private void rebuildCommandMap() {
        commandMap.clear();
        for (MenuData menu : menus.values()) {
            for (String cmd : menu.getOpenCommands()) {
                // Commands are keyed lowercased so getMenuByOpenCommand can find them in any case.
                commandMap.put(cmd.toLowerCase(Locale.ROOT), menu);
            }
        }
        // Dynamically update command aliases
        if (plugin.getDynamicCommandManager() != null) {
            // The refresh comes after the table is complete, so the command manager sees the final
            // set of open commands; it is skipped when the plugin returns no manager.
            plugin.getDynamicCommandManager().refreshCommands();
        }
    }
}
