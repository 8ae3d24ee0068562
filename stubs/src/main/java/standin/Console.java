/*
 * Part of the stand-in server (not Paper): its console. Started in a server folder, it loads the
 * jars in ./plugins, then reads standard input one line at a time, ticking 20 times a second on
 * the main thread and once after each line. The lines:
 *
 *   /<command line>                 run a command as the console
 *   join <name>                     a player joins (no permissions, level 0, empty inventory)
 *   op <name> | perm <name> <node>  give every permission, or one
 *   wait <ticks>                    keep ticking that long before the next line
 *   stop                            disable the plugins and exit (as does the end of input)
 *   <name> /<command line>          the player types a command
 *   <name> say <text>               the player chats
 *   <name> click <raw slot> [type]  the player clicks the open view (LEFT unless a ClickType is given)
 *   <name> drag <raw slot>...       the player drags over slots
 *   <name> drop | close | view      drop the held stack, close the open inventory, print inventories
 *   <name> tab /<partial command>   print the completions
 *   <name> level <n>                set the experience level
 *   <name> give|hold <item> [amount] put an item (a material, or a custom item id: oraxen:<id>,
 *                                   nexo:<id>, itemsadder:<namespace:id> or a bare ItemsAdder id)
 *                                   in the first free slot, or in the main hand
 *   <name> quit | kick              the player leaves
 *   money <name> [amount]           set, or without an amount print, a Vault balance
 *   points <name> [amount]          the same for PlayerPoints
 *   coins <name> <currency> [amount] the same for a CoinsEngine currency, which exists from then on
 *   customitem [oraxen|nexo|itemsadder] <id> <MATERIAL> [display name]  register a custom item
 *                                   of that plugin (ItemsAdder, whose ids are namespace:id, if none)
 *
 * Blank lines and lines starting with # are skipped.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Console {

    /**
     * Put on the queue when standard input ends.
     */
    private static final String END = "\u0000end";

    /**
     * What the console does after a line: go on, wait some ticks first, or stop.
     */
    public static final int GO_ON = 0;
    public static final int STOP = -1;

    private Console() {
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = StandInServer.start(new File("."));
        server.loadPlugins();
        Out.line("[server] Done. Type a command line, or stop.");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // The end of input stops the server either way.
            }
            lines.add(END);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        long waitUntil = 0;
        while (true) {
            if (server.getCurrentTick() >= waitUntil) {
                String line = lines.poll(50, TimeUnit.MILLISECONDS);
                if (line != null) {
                    int result = line.equals(END) ? STOP : run(server, line);
                    if (result == STOP) {
                        break;
                    }
                    waitUntil = server.getCurrentTick() + result;
                }
            } else {
                Thread.sleep(50);
            }
            server.tick();
        }
        server.stop();
        Out.line("[server] Stopped.");
        System.exit(0);
    }

    /**
     * Runs one console line and says what to do next: GO_ON, STOP or a number of ticks to wait.
     */
    public static int run(@NotNull StandInServer server, @NotNull String rawLine) {
        // Trailing spaces stay, since a tab line's last word may be empty.
        String line = rawLine.stripLeading();
        if (line.isBlank() || line.startsWith("#")) {
            return GO_ON;
        }
        if (line.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line.substring(1));
            return GO_ON;
        }
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0].toLowerCase(Locale.ROOT)) {
                case "stop":
                    return STOP;
                case "wait":
                    return Math.max(0, Integer.parseInt(words[1]));
                case "join":
                    server.join(words[1]);
                    return GO_ON;
                case "op":
                    player(server, words[1]).setOp(true);
                    return GO_ON;
                case "perm":
                    player(server, words[1]).addPermission(words[2]);
                    return GO_ON;
                case "money":
                case "points":
                case "coins":
                    balance(server.getHookedPlugins(), words[0].toLowerCase(Locale.ROOT), player(server, words[1]), words);
                    return GO_ON;
                case "customitem": {
                    // An optional plugin word comes first; the id then moves one word on.
                    String named = itemPlugin(words[1]);
                    int at = named != null ? 2 : 1;
                    String plugin = named != null ? named : "itemsadder";
                    server.getHookedPlugins().addCustomItem(plugin, words[at], material(words[at + 1]),
                            words.length > at + 2 ? line.trim().split("\\s+", at + 3)[at + 2] : null);
                    Out.line("[customitem] " + plugin + ":" + words[at] + " is " + words[at + 1]);
                    return GO_ON;
                }
                default:
                    return runPlayerLine(server, line, words);
            }
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
            Out.line("[console] Cannot run '" + line + "': " + (e.getMessage() != null ? e.getMessage() : "missing word"));
            return GO_ON;
        }
    }

    private static int runPlayerLine(StandInServer server, String line, String[] words) {
        StandInPlayer player = player(server, words[0]);
        String rest = line.substring(words[0].length()).stripLeading();
        if (rest.startsWith("/")) {
            player.typeCommand(rest.stripTrailing());
            return GO_ON;
        }
        String verb = words[1].toLowerCase(Locale.ROOT);
        String argument = rest.substring(words[1].length()).stripLeading();
        switch (verb) {
            case "say" -> player.chat(argument.stripTrailing());
            case "click" -> player.click(Integer.parseInt(words[2]), words.length > 3 ? ClickType.valueOf(words[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT);
            case "drag" -> {
                Set<Integer> slots = new LinkedHashSet<>();
                for (int i = 2; i < words.length; i++) {
                    slots.add(Integer.parseInt(words[i]));
                }
                player.drag(slots);
            }
            case "drop" -> player.drop();
            case "close" -> player.closeInventory();
            case "view" -> player.printView();
            case "tab" -> player.tab(argument);
            case "level" -> player.setLevel(Integer.parseInt(words[2]));
            case "give" -> player.give(item(words));
            case "hold" -> player.hold(item(words));
            case "quit" -> player.quit();
            case "kick" -> player.kick();
            default -> throw new IllegalArgumentException("unknown verb " + words[1]);
        }
        return GO_ON;
    }

    /**
     * Sets the balance when an amount is given, and prints it either way.
     */
    private static void balance(HookedPlugins hooked, String kind, StandInPlayer player, String[] words) {
        UUID id = player.getUniqueId();
        switch (kind) {
            case "money" -> {
                if (words.length > 2) {
                    hooked.setMoney(id, Double.parseDouble(words[2]));
                }
                Out.line("[money] " + player.getName() + ": " + hooked.getMoney(id));
            }
            case "points" -> {
                if (words.length > 2) {
                    hooked.setPoints(id, Integer.parseInt(words[2]));
                }
                Out.line("[points] " + player.getName() + ": " + hooked.getPoints(id));
            }
            default -> {
                hooked.addCurrency(words[2]);
                if (words.length > 3) {
                    hooked.setCoins(id, words[2], Double.parseDouble(words[3]));
                }
                Out.line("[coins] " + player.getName() + ": " + hooked.getCoins(id, words[2]) + " " + words[2]);
            }
        }
    }

    @NotNull
    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null || material == Material.AIR) {
            throw new IllegalArgumentException("unknown material " + name);
        }
        return material;
    }

    @NotNull
    private static StandInPlayer player(StandInServer server, String name) {
        StandInPlayer player = server.getStandInPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no online player or console line named " + name);
        }
        return player;
    }

    /**
     * "give|hold &lt;item&gt; [amount]" with a material name or a custom item id.
     */
    @NotNull
    private static ItemStack item(String[] words) {
        ItemStack item = itemOf(words[2]);
        if (item == null) {
            throw new IllegalArgumentException("unknown item " + words[2]);
        }
        if (words.length > 3) {
            item.setAmount(Integer.parseInt(words[3]));
        }
        return item;
    }

    @Nullable
    private static ItemStack itemOf(String id) {
        Material material = Material.matchMaterial(id);
        if (material != null && material != Material.AIR) {
            return new ItemStack(material);
        }
        // A plugin prefix picks that plugin; anything else is an ItemsAdder id.
        String[] prefixed = id.split(":", 2);
        String plugin = prefixed.length == 2 ? itemPlugin(prefixed[0]) : null;
        HookedPlugins.CustomItem custom = plugin != null
                ? HookedPlugins.current().getCustomItem(plugin, prefixed[1])
                : HookedPlugins.current().getCustomItem("itemsadder", id);
        return custom == null ? null : custom.build();
    }

    /**
     * The lower-case name of the custom-item plugin a word names, or null when it names none.
     */
    @Nullable
    private static String itemPlugin(String word) {
        String lower = word.toLowerCase(Locale.ROOT);
        return HookedPlugins.ITEM_PLUGINS.contains(lower) ? lower : null;
    }
}
