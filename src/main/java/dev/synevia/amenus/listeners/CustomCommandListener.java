/*
 * Lets a menu be opened by typing its own command, by catching every command before the server
 * dispatches it. It takes the first word of the message, lowercases it and strips any namespace
 * before the colon, then asks the menu repository for a menu bound to that label. When a menu
 * matches, it cancels the event so normal command handling never sees it, checks permissions, and
 * either sends a denial message or opens the menu and plays the configured open sound. Unmatched
 * commands are left untouched.
 */
package dev.synevia.amenus.listeners;

import dev.synevia.amenus.aMenusPlugin;
import dev.synevia.amenus.data.MenuData;
import dev.synevia.amenus.gui.RuntimeMenuGUI;
import dev.synevia.amenus.util.MessageUtil;

import java.util.Locale;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.jetbrains.annotations.NotNull;

public class CustomCommandListener implements Listener {

    private final aMenusPlugin plugin;

    public CustomCommandListener(@NotNull aMenusPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * With ignoreCancelled false, this still runs when an earlier listener has already cancelled
     * the command.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        String message = event.getMessage();
        // Requires at least one character after the leading slash, so a bare "/" is ignored.
        if (message == null || message.length() < 2) return;

        // Message content e.g. "/shop test" -> "shop"
        String fullCommand = message.substring(1).trim();
        // Splitting on runs of whitespace keeps only the label; "/Shop  test" becomes "shop".
        String label = fullCommand.split("\\s+")[0].toLowerCase(Locale.ROOT);

        if (label.contains(":")) {
            // Keeps only the part after the first colon, so "/amenus:shop" resolves to "shop".
            label = label.substring(label.indexOf(':') + 1);
        }

        MenuData menu = plugin.getMenuRepository().getMenuByOpenCommand(label);
        if (menu == null) {
            return;
        }

        // We matched a custom menu command, cancel vanilla help/bukkit dispatch
        event.setCancelled(true);

        Player player = event.getPlayer();
        String permNode = "amenus.open." + menu.getId();
        // Any one of the three permissions is enough; for a menu whose id is "shop" the specific
        // node is "amenus.open.shop".
        if (!player.hasPermission("amenus.use") && !player.hasPermission(permNode) && !player.hasPermission("amenus.admin")) {
            String prefix = plugin.getMessages().getString("prefix", "");
            String denyMsg = plugin.getMessages().getString("commands.no-permission", "<#FF3333>You do not have permission to open this menu.");
            MessageUtil.sendPrefixed(player, prefix, denyMsg);
            return;
        }

        // Open the menu!
        RuntimeMenuGUI.open(plugin, player, menu);
        MessageUtil.playSound(player, plugin.getConfig().getString("sounds.open", "BLOCK_CHEST_OPEN"));
    }
}
