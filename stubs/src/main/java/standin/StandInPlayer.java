/*
 * Part of the stand-in server (not Paper): an online player that the console or a test drives.
 * What the player is sent, hears, opens and closes is printed and kept for tests to read.
 */
package standin;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StandInPlayer implements Player {

    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final PlayerInv inventory;
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> sounds = new ArrayList<>();
    private final List<String> pluginMessages = new ArrayList<>();
    private boolean op;
    private boolean online = true;
    private int level;
    private View openView;

    StandInPlayer(@NotNull StandInServer server, @NotNull String name) {
        this.server = server;
        this.name = name;
        this.uuid = StandInServer.offlineId(name);
        this.inventory = new PlayerInv(this);
    }

    // ---- What the console and tests do as this player ----

    public void setOp(boolean op) {
        this.op = op;
    }

    public void addPermission(@NotNull String node) {
        permissions.add(node);
    }

    /**
     * A typed command line, slash included: PlayerCommandPreprocessEvent first, then, unless it
     * was cancelled, the command map.
     */
    public void typeCommand(@NotNull String line) {
        Out.line("[command] " + name + ": " + line);
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, line);
        fire(event);
        if (!event.isCancelled()) {
            server.runCommand(this, event.getMessage().substring(1));
        }
    }

    /**
     * A chat line: the chat event, then a broadcast unless it was cancelled.
     */
    public void chat(@NotNull String text) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(false, this, text);
        fire(event);
        if (!event.isCancelled()) {
            // The line is built from the original text and sent to every online player, so a
            // listener's changes to message, format or recipients have no effect, unlike Bukkit.
            String line = "<" + name + "> " + text;
            server.getConsoleSender().sendMessage(line);
            for (StandInPlayer player : server.getOnlinePlayers()) {
                player.sendMessage(line);
            }
        }
    }

    /**
     * A click on a raw slot of the open view, with the inventory action a server would compute.
     * Raw slot -999 is a click outside the window. Null when no inventory is open or the slot is
     * not in the view.
     */
    @Nullable
    public InventoryClickEvent click(int rawSlot, @NotNull ClickType type) {
        if (openView == null || (rawSlot < 0 && rawSlot != -999) || rawSlot >= openView.countSlots()) {
            Out.line("[click] " + name + " has no slot " + rawSlot + " to click");
            return null;
        }
        ItemStack current = rawSlot < 0 ? null : openView.getItem(rawSlot);
        InventoryClickEvent event = new InventoryClickEvent(openView, rawSlot, type, actionOf(type, current != null));
        fire(event);
        // No slot changes whether or not the event is cancelled; a server would carry out the
        // action.
        return event;
    }

    private static InventoryAction actionOf(ClickType type, boolean filled) {
        return switch (type) {
            case NUMBER_KEY, SWAP_OFFHAND -> InventoryAction.HOTBAR_SWAP;
            case DOUBLE_CLICK -> InventoryAction.COLLECT_TO_CURSOR;
            case DROP -> filled ? InventoryAction.DROP_ONE_SLOT : InventoryAction.NOTHING;
            case CONTROL_DROP -> filled ? InventoryAction.DROP_ALL_SLOT : InventoryAction.NOTHING;
            case LEFT, WINDOW_BORDER_LEFT -> filled ? InventoryAction.PICKUP_ALL : InventoryAction.NOTHING;
            case RIGHT, WINDOW_BORDER_RIGHT -> filled ? InventoryAction.PICKUP_HALF : InventoryAction.NOTHING;
            case SHIFT_LEFT, SHIFT_RIGHT -> filled ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.NOTHING;
            default -> InventoryAction.NOTHING;
        };
    }

    @Nullable
    public InventoryDragEvent drag(@NotNull Set<Integer> rawSlots) {
        if (openView == null) {
            Out.line("[drag] " + name + " has no inventory open");
            return null;
        }
        InventoryDragEvent event = new InventoryDragEvent(openView, new LinkedHashSet<>(rawSlots));
        fire(event);
        return event;
    }

    /**
     * Drops the main-hand stack; null when the hand is empty.
     */
    @Nullable
    public PlayerDropItemEvent drop() {
        if (inventory.getItemInMainHand().getType() == Material.AIR) {
            Out.line("[drop] " + name + " holds nothing");
            return null;
        }
        PlayerDropItemEvent event = new PlayerDropItemEvent(this);
        fire(event);
        return event;
    }

    /**
     * Prints the open inventory, then the player's own slots as raw slots of that view.
     */
    public void printView() {
        if (openView != null) {
            printInventory("open", openView.getTopInventory());
        }
        int topSize = openView != null ? openView.getTopInventory().getSize() : 0;
        Out.line("[inventory of " + name + "] " + (openView != null ? "raw slots under the open inventory" : "own slots"));
        for (int slot = 0; slot < PlayerInv.STORAGE_SLOTS; slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                Out.line("  " + (openView != null ? View.rawSlotOf(slot, topSize) : slot) + ": " + Out.describe(item));
            }
        }
    }

    @NotNull
    public List<String> tab(@NotNull String partialLine) {
        List<String> completions = server.getCommandMap().tabComplete(this, partialLine.startsWith("/") ? partialLine.substring(1) : partialLine);
        Out.line("[tab " + name + "] " + String.join(", ", completions));
        return completions;
    }

    /**
     * Puts the stack in the first free hotbar or storage slot.
     */
    public void give(@NotNull ItemStack item) {
        int slot = inventory.firstEmpty();
        if (slot < 0) {
            Out.line("[give] " + name + "'s inventory is full");
            return;
        }
        inventory.setItem(slot, item);
        Out.line("[give] " + name + " slot " + slot + ": " + Out.describe(item));
    }

    public void hold(@NotNull ItemStack item) {
        inventory.setItem(PlayerInv.HELD_SLOT, item);
        Out.line("[hold] " + name + ": " + Out.describe(item));
    }

    public void quit() {
        closeInventory();
        server.getPluginManager().callEvent(new PlayerQuitEvent(this));
        server.removePlayer(this);
        online = false;
    }

    public void kick() {
        // The inventory is closed before the kick event, so it stays closed even when the kick is
        // cancelled.
        closeInventory();
        PlayerKickEvent kick = new PlayerKickEvent(this);
        fire(kick);
        if (!kick.isCancelled()) {
            quit();
        }
    }

    private void fire(Event event) {
        server.getPluginManager().callEvent(event);
        if (event instanceof Cancellable cancellable) {
            Out.line("[event] " + event.getEventName() + " by " + name + (cancellable.isCancelled() ? " cancelled" : " not cancelled"));
        }
    }

    private static String titleOf(Inventory inv) {
        return inv instanceof ChestInventory chest ? Out.plain(chest.getTitle()) : "";
    }

    private void printInventory(String what, Inventory inv) {
        Out.line("[inventory " + what + " for " + name + "] \"" + titleOf(inv) + "\" size " + inv.getSize());
        for (int slot = 0; slot < inv.getSize(); slot++) {
            ItemStack item = inv.getItem(slot);
            if (item != null) {
                Out.line("  " + slot + ": " + Out.describe(item));
            }
        }
    }

    // ---- What tests read back ----

    @NotNull
    public List<String> getMessages() {
        return Collections.unmodifiableList(messages);
    }

    @NotNull
    public List<String> getSounds() {
        return Collections.unmodifiableList(sounds);
    }

    @NotNull
    public List<String> getPluginMessages() {
        return Collections.unmodifiableList(pluginMessages);
    }

    // ---- Player ----

    @Override
    public void sendMessage(@NotNull String message) {
        messages.add(message);
        Out.line("[to " + name + "] " + message);
    }

    @Override
    public void sendMessage(@NotNull Component message) {
        sendMessage(Out.plain(message));
    }

    @Override
    public boolean hasPermission(@NotNull String permission) {
        // An op passes every check and a non-op only added nodes; Bukkit also applies permission
        // defaults and explicit negations.
        return op || permissions.contains(permission);
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    @Override
    @NotNull
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    @NotNull
    public Location getLocation() {
        return new Location(0, 64, 0);
    }

    @Override
    @NotNull
    public EntityScheduler getScheduler() {
        // Paper itself provides an entity scheduler; only this class throws.
        throw new UnsupportedOperationException("The stand-in server is not Folia");
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    @NotNull
    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * With nothing open, the player's own inventory over itself, as the crafting view is.
     */
    @Override
    @NotNull
    public InventoryView getOpenInventory() {
        // Paper's default top inventory is the 5-slot crafting grid, not the player's own slots.
        return openView != null ? openView : new View(this, inventory, inventory);
    }

    /**
     * Closes what is open first, with its close event, as Paper does.
     */
    @Override
    @NotNull
    public InventoryView openInventory(@NotNull Inventory top) {
        closeInventory();
        // No InventoryOpenEvent is fired, so listeners cannot cancel the opening as on Paper.
        openView = new View(this, top, inventory);
        printInventory("opened", top);
        return openView;
    }

    @Override
    public void closeInventory() {
        View closing = openView;
        if (closing == null) {
            return;
        }
        // The view is cleared before the close event, so handlers see no open inventory, unlike
        // Paper.
        openView = null;
        Out.line("[inventory closed for " + name + "] \"" + titleOf(closing.getTopInventory()) + "\"");
        server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
    }

    /**
     * Runs a command as this player straight through the command map, with no preprocess event.
     */
    @Override
    public boolean performCommand(@NotNull String command) {
        Out.line("[command] " + name + " performs: /" + command);
        server.runCommand(this, command);
        // Always true, even when no command matches; Bukkit returns false then.
        return true;
    }

    @Override
    public void playSound(@NotNull Location location, @NotNull Sound sound, float volume, float pitch) {
        sounds.add(sound.name());
        Out.line("[sound to " + name + "] " + sound.name() + " volume " + volume + " pitch " + pitch);
    }

    /**
     * Only on a channel the plugin registered, as on a server. The payload is printed as the
     * strings it holds.
     */
    @Override
    public void sendPluginMessage(@NotNull Plugin source, @NotNull String channel, byte @NotNull [] message) {
        if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            // Bukkit throws ChannelNotRegisteredException instead, and also rejects payloads that
            // are too large, which is not checked here.
            throw new IllegalArgumentException("Attempted to send a plugin message through the unregistered channel '" + channel + "'");
        }
        StringJoiner text = new StringJoiner(" ");
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
            while (in.available() > 0) {
                text.add(in.readUTF());
            }
        } catch (IOException e) {
            text.add("(" + message.length + " bytes)");
        }
        pluginMessages.add(channel + " " + text);
        Out.line("[plugin message to " + name + "] " + channel + ": " + text);
    }

    @Override
    public void updateInventory() {
        // The stand-in has no client to resend the inventory to.
    }

    @Override
    public void updateCommands() {
        // The stand-in has no client to resend the command tree to.
    }
}
