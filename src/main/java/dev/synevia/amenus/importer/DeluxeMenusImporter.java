package dev.synevia.amenus.importer;

import dev.synevia.amenus.aMenusPlugin;
import dev.synevia.amenus.actions.ActionType;
import dev.synevia.amenus.actions.MenuAction;
import dev.synevia.amenus.data.MenuData;
import dev.synevia.amenus.data.MenuItemData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads a DeluxeMenus menu file into a MenuData. Only the keys below are read; any other key, and
 * any command line with a tag aMenus has no action for, is skipped.
 */
public class DeluxeMenusImporter {

    private final aMenusPlugin plugin;

    public DeluxeMenusImporter(@NotNull aMenusPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns null when the file does not parse as a DeluxeMenus menu, which needs a menu_title or
     * an items section.
     */
    @Nullable
    public MenuData importDeluxeMenu(@NotNull File file, @NotNull String menuId) {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection items = config.getConfigurationSection("items");
        if (items == null && config.getString("menu_title") == null) {
            return null;
        }

        MenuData menu = new MenuData(menuId, config.getString("menu_title", "<#333333><bold>MENU</bold>"), config.getInt("size", 54));
        // open_command is one command or a list of them.
        Object openCommand = config.get("open_command");
        if (openCommand instanceof List<?> commands) {
            for (Object command : commands) {
                menu.addOpenCommand(String.valueOf(command));
            }
        } else if (openCommand != null) {
            menu.addOpenCommand(String.valueOf(openCommand));
        }

        if (items != null) {
            for (String key : items.getKeys(false)) {
                ConfigurationSection section = items.getConfigurationSection(key);
                if (section == null) {
                    continue;
                }
                MenuItemData item = readItem(section);
                for (int slot : readSlots(section, key)) {
                    // setItem drops slots outside the menu's size.
                    menu.setItem(slot, item.clone());
                }
            }
        }
        plugin.getLogger().info("Imported DeluxeMenus menu " + file.getName() + " as '" + menu.getId() + "' with " + menu.getSlots().size() + " items.");
        return menu;
    }

    @NotNull
    private MenuItemData readItem(@NotNull ConfigurationSection section) {
        // An unknown material becomes STONE, as in saved aMenus menus.
        Material material = Material.matchMaterial(section.getString("material", "STONE"));
        MenuItemData item = new MenuItemData(material != null ? material : Material.STONE);
        item.setAmount(section.getInt("amount", 1));
        item.setName(section.getString("display_name"));
        item.setLore(section.getStringList("lore"));
        item.setCustomModelData(section.getInt("model_data", 0));

        // click_commands run on any click; a click type's own list replaces them for that type.
        List<MenuAction> anyClick = readActions(section, "click_commands");
        item.setLeftClickActions(section.isSet("left_click_commands") ? readActions(section, "left_click_commands") : anyClick);
        item.setRightClickActions(section.isSet("right_click_commands") ? readActions(section, "right_click_commands") : anyClick);
        item.setMiddleClickActions(section.isSet("middle_click_commands") ? readActions(section, "middle_click_commands") : anyClick);
        if (section.isSet("shift_left_click_commands")) {
            item.setShiftClickActions(readActions(section, "shift_left_click_commands"));
        } else if (section.isSet("shift_right_click_commands")) {
            item.setShiftClickActions(readActions(section, "shift_right_click_commands"));
        } else {
            item.setShiftClickActions(anyClick);
        }
        return item;
    }

    /**
     * "slot: 4", or "slots:" listing numbers and "first-last" ranges.
     */
    @NotNull
    private List<Integer> readSlots(@NotNull ConfigurationSection section, @NotNull String key) {
        List<Integer> slots = new ArrayList<>();
        if (section.isSet("slot")) {
            slots.add(section.getInt("slot", -1));
        }
        for (String entry : section.getStringList("slots")) {
            try {
                int dash = entry.indexOf('-');
                if (dash > 0) {
                    int last = Integer.parseInt(entry.substring(dash + 1).trim());
                    for (int slot = Integer.parseInt(entry.substring(0, dash).trim()); slot <= last; slot++) {
                        slots.add(slot);
                    }
                } else {
                    slots.add(Integer.parseInt(entry.trim()));
                }
            } catch (NumberFormatException e) {
                plugin.getLogger().warning("Skipping slot '" + entry + "' in DeluxeMenus item " + key + ".");
            }
        }
        return slots;
    }

    @NotNull
    private static List<MenuAction> readActions(@NotNull ConfigurationSection section, @NotNull String key) {
        List<MenuAction> actions = new ArrayList<>();
        for (String line : section.getStringList(key)) {
            MenuAction action = parseDeluxeAction(line);
            if (action != null) {
                actions.add(action);
            }
        }
        return actions;
    }

    /**
     * Turns one DeluxeMenus command line, "[tag] payload", into an action, e.g. "[message] Hello!"
     * into MESSAGE "Hello!". Null for a line without a tag or with one aMenus cannot run.
     */
    @Nullable
    public static MenuAction parseDeluxeAction(@Nullable String line) {
        if (line == null) {
            return null;
        }
        String trimmed = line.trim();
        int close = trimmed.indexOf(']');
        if (!trimmed.startsWith("[") || close < 0) {
            return null;
        }
        String tag = trimmed.substring(1, close).trim().toLowerCase(Locale.ROOT);
        String payload = trimmed.substring(close + 1).trim();
        // DeluxeMenus names sub-menus openguimenu, which ActionType does not know.
        ActionType type = tag.equals("openguimenu") ? ActionType.OPEN_MENU : ActionType.fromString(tag);
        return type != null ? new MenuAction(type, payload) : null;
    }
}
