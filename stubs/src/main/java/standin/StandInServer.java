/*
 * Part of the stand-in server (not Paper): plays the host's part in a server folder. It loads the
 * plugin jars in ./plugins, gives each its data folder, registers its plugin.yml commands and
 * enables it; it owns the players, the scheduler, the event bus, the command map, the services and
 * the plugin-message channels. The console and tests drive it through the same public methods.
 */
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;
import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StandInServer implements Server {

    private final File folder;
    private final Thread mainThread = Thread.currentThread();
    private final Scheduler scheduler = new Scheduler();
    private final Plugins pluginManager = new Plugins();
    private final Commands commandMap = new Commands();
    private final ConsoleSender console = new ConsoleSender();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final Map<Plugin, Set<String>> outgoingChannels = new HashMap<>();
    private final List<JavaPlugin> loaded = new ArrayList<>();
    private HookedPlugins hookedPlugins;

    /**
     * One provider is kept per service class, so a later registerService replaces the earlier one,
     * unlike Bukkit, which keeps every registration and returns the one of highest priority.
     */
    private final ServicesManager servicesManager = new ServicesManager() {
        @Override
        @Nullable
        public <T> RegisteredServiceProvider<T> getRegistration(@NotNull Class<T> service) {
            Object provider = services.get(service);
            return provider == null ? null : new RegisteredServiceProvider<>(service.cast(provider));
        }
    };

    /**
     * Only outgoing channels are handled here, and no channel name is checked, unlike Bukkit,
     * which throws for a name that is not a valid namespaced channel.
     */
    private final Messenger messenger = new Messenger() {
        @Override
        public void registerOutgoingPluginChannel(@NotNull Plugin plugin, @NotNull String channel) {
            outgoingChannels.computeIfAbsent(plugin, key -> new HashSet<>()).add(channel);
        }

        @Override
        public void unregisterOutgoingPluginChannel(@NotNull Plugin plugin) {
            outgoingChannels.remove(plugin);
        }

        @Override
        public boolean isOutgoingChannelRegistered(@NotNull Plugin plugin, @NotNull String channel) {
            return outgoingChannels.getOrDefault(plugin, Set.of()).contains(channel);
        }
    };

    private StandInServer(@NotNull File folder) {
        this.folder = folder;
        // The one vanilla command of the stand-in: /say broadcasts a line to everyone.
        commandMap.register("minecraft", new Command("say", "Broadcasts a message", "/say <message>", List.of()) {
            @Override
            public boolean execute(@NotNull CommandSender sender, @NotNull String label, @NotNull String[] args) {
                String line = "[" + (sender instanceof Player ? sender.getName() : "Server") + "] " + String.join(" ", args);
                console.sendMessage(line);
                getOnlinePlayers().forEach(player -> player.sendMessage(line));
                return true;
            }
        });
    }

    /**
     * Starts a server in the given folder on the calling thread, which becomes its main thread.
     */
    @NotNull
    public static StandInServer start(@NotNull File folder) {
        printLogs();
        StandInServer server = new StandInServer(folder);
        Bukkit.setServer(server);
        File plugins = new File(folder, "plugins");
        plugins.mkdirs();
        server.hookedPlugins = new HookedPlugins(server, plugins);
        return server;
    }

    /**
     * Sends every log record to the console output as "[LEVEL] message".
     */
    private static void printLogs() {
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord logRecord) {
                Out.line("[" + logRecord.getLevel().getName() + "] " + logRecord.getMessage());
                if (logRecord.getThrown() != null) {
                    Out.line("  " + logRecord.getThrown());
                    for (StackTraceElement element : logRecord.getThrown().getStackTrace()) {
                        Out.line("    at " + element);
                    }
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    @NotNull
    public static UUID offlineId(@NotNull String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    // ---- Plugins ----

    /**
     * Loads and enables every jar in plugins/, in name order.
     */
    public void loadPlugins() {
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) {
            return;
        }
        // Jars load in file-name order and depend, softdepend and loadbefore in plugin.yml are
        // ignored, unlike Bukkit, which orders loading by them.
        Arrays.sort(jars);
        List<JavaPlugin> fresh = new ArrayList<>();
        for (File jar : jars) {
            try {
                URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, StandInServer.class.getClassLoader());
                fresh.add(loadPlugin(loader));
            } catch (Exception e) {
                Logger.getLogger("Server").log(Level.SEVERE, "Could not load " + jar, e);
            }
        }
        fresh.forEach(this::enablePlugin);
    }

    /**
     * Loads the plugin whose plugin.yml the class loader holds: its main class is created, given
     * its data folder plugins/&lt;name&gt;/, and its commands are registered.
     */
    @NotNull
    public JavaPlugin loadPlugin(@NotNull ClassLoader loader) throws IOException, ReflectiveOperationException {
        URL yml = loader instanceof URLClassLoader jarLoader ? jarLoader.findResource("plugin.yml") : loader.getResource("plugin.yml");
        if (yml == null) {
            throw new IOException("no plugin.yml");
        }
        PluginDescriptionFile description = new PluginDescriptionFile(new InputStreamReader(yml.openStream(), StandardCharsets.UTF_8));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(new File(folder, "plugins"), description.getName()), loader);
        pluginManager.add(plugin);
        for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
            Map<String, Object> props = entry.getValue();
            PluginCommand command = new PluginCommand(entry.getKey(), String.valueOf(props.getOrDefault("description", "")),
                    String.valueOf(props.getOrDefault("usage", "/" + entry.getKey())), PluginDescriptionFile.aliasesOf(props), plugin);
            if (props.get("permission") != null) {
                command.setPermission(String.valueOf(props.get("permission")));
            }
            commandMap.register(description.getName(), command);
        }
        loaded.add(plugin);
        plugin.getLogger().info("Loading " + description.getName() + " v" + description.getVersion());
        plugin.onLoad();
        return plugin;
    }

    /**
     * Enables a loaded plugin; one whose onEnable throws is logged and disabled again.
     */
    public void enablePlugin(@NotNull JavaPlugin plugin) {
        plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            plugin.setEnabled(true);
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
            disablePlugin(plugin);
        }
    }

    /**
     * Runs onDisable, then cancels the plugin's tasks, listeners and channels.
     */
    public void disablePlugin(@NotNull JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            plugin.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        }
        try {
            plugin.setEnabled(false);
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
        }
        scheduler.cancelTasks(plugin);
        pluginManager.unregisterAll(plugin);
        outgoingChannels.remove(plugin);
    }

    /**
     * A plugin the server provides itself, enabled from the start.
     */
    public void addProvidedPlugin(@NotNull Plugin plugin) {
        pluginManager.add(plugin);
    }

    public <T> void registerService(@NotNull Class<T> service, @NotNull T provider) {
        services.put(service, provider);
    }

    /**
     * The stand-ins for the plugins aMenus hooks into, registered before any jar loads.
     */
    @NotNull
    public HookedPlugins getHookedPlugins() {
        return hookedPlugins;
    }

    // ---- Time ----

    public void tick() {
        scheduler.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    public long getCurrentTick() {
        return scheduler.getCurrentTick();
    }

    /**
     * Disables the plugins, last loaded first.
     */
    public void stop() {
        for (int i = loaded.size() - 1; i >= 0; i--) {
            disablePlugin(loaded.get(i));
        }
        scheduler.shutdown();
    }

    // ---- Players ----

    @NotNull
    public StandInPlayer join(@NotNull String name) {
        StandInPlayer player = new StandInPlayer(this, name);
        players.put(name.toLowerCase(Locale.ROOT), player);
        Out.line("[join] " + name + " joined the game");
        return player;
    }

    void removePlayer(@NotNull StandInPlayer player) {
        players.remove(player.getName().toLowerCase(Locale.ROOT));
        Out.line("[quit] " + player.getName() + " left the game");
    }

    /**
     * The online player of exactly this name, in any letter case.
     */
    @Nullable
    public StandInPlayer getStandInPlayer(@NotNull String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    @NotNull
    public Collection<StandInPlayer> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    /**
     * An exact name first, else the first online player whose name starts with it.
     */
    @Override
    @Nullable
    public Player getPlayer(@NotNull String name) {
        StandInPlayer exact = getStandInPlayer(name);
        if (exact != null) {
            return exact;
        }
        // The first prefix match in join order wins, unlike Bukkit, which picks the matching name
        // closest in length to the one given.
        for (StandInPlayer player : players.values()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))) {
                return player;
            }
        }
        return null;
    }

    @Override
    @Nullable
    public Player getPlayer(@NotNull UUID id) {
        for (StandInPlayer player : players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    @Override
    @NotNull
    public OfflinePlayer getOfflinePlayer(@NotNull String name) {
        Player online = getStandInPlayer(name);
        if (online != null) {
            return online;
        }
        UUID id = offlineId(name);
        return new OfflinePlayer() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public UUID getUniqueId() {
                return id;
            }
        };
    }

    @Override
    @NotNull
    public PlayerProfile createProfile(@Nullable UUID id) {
        return new Profile(id);
    }

    // ---- Server ----

    @Override
    @NotNull
    public String getName() {
        return "StandIn";
    }

    @Override
    @NotNull
    public String getVersion() {
        return "stand-in (MC: 1.21)";
    }

    @Override
    public boolean getOnlineMode() {
        // Always false in this stub, while Paper reports the online-mode setting of
        // server.properties.
        return false;
    }

    @Override
    @NotNull
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public GlobalRegionScheduler getGlobalRegionScheduler() {
        // Throws in this stub, unlike Paper, which gives a working global region scheduler even on
        // a server that is not Folia.
        throw new UnsupportedOperationException("The stand-in server is not Folia");
    }

    @Override
    public AsyncScheduler getAsyncScheduler() {
        // Throws in this stub, unlike Paper, which gives a working async scheduler even on a
        // server that is not Folia.
        throw new UnsupportedOperationException("The stand-in server is not Folia");
    }

    @Override
    @NotNull
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    @NotNull
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    @NotNull
    public Messenger getMessenger() {
        return messenger;
    }

    /**
     * Public on the server class, where plugins look for it by reflection.
     */
    @NotNull
    public Commands getCommandMap() {
        return commandMap;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    /**
     * Runs a command line, without its slash; an unknown command is answered as a server does.
     */
    @Override
    public boolean dispatchCommand(@NotNull CommandSender sender, @NotNull String commandLine) {
        Out.line("[command] " + sender.getName() + " dispatches: /" + commandLine);
        return runCommand(sender, commandLine);
    }

    /**
     * The command map's run of a line; an unknown command is answered as a server does.
     */
    boolean runCommand(@NotNull CommandSender sender, @NotNull String commandLine) {
        if (commandMap.dispatch(sender, commandLine)) {
            return true;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    @NotNull
    public ConsoleSender getConsoleSender() {
        return console;
    }

    @Override
    @Nullable
    public PluginCommand getPluginCommand(@NotNull String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand pluginCommand ? pluginCommand : null;
    }

    /**
     * Sizes must be a multiple of 9 from 9 to 54, as for a chest.
     */
    @Override
    @NotNull
    public Inventory createInventory(@Nullable InventoryHolder owner, int size, @NotNull Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new ChestInventory(owner, size, title);
    }
}
