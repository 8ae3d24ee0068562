/*
 * Bootstraps the menu plugin. onEnable saves the config and messages, builds the economy and item
 * hooks, the menu repository and the runtime managers, and loads every menu. It then registers the
 * listeners, the amenus command, the BungeeCord outgoing channel and bStats metrics. The created
 * objects live in fields and are handed out through getters and the static getInstance, so other
 * classes reach shared state through this one object. reloadPlugin re-reads configuration and
 * rebuilds menus in place, while onDisable stops each manager and calls
 * PlatformScheduler.cancelAll.
 */
package dev.synevia.amenus;

import dev.synevia.amenus.actions.ActionExecutor;
import dev.synevia.amenus.actions.RequirementChecker;
import dev.synevia.amenus.animation.AnimationManager;
import dev.synevia.amenus.commands.AMenusCommand;
import dev.synevia.amenus.commands.DynamicCommandManager;
import dev.synevia.amenus.data.MenuRepository;
import dev.synevia.amenus.editor.EditorManager;
import dev.synevia.amenus.editor.prompt.ChatPromptManager;
import dev.synevia.amenus.hook.VaultHook;
import dev.synevia.amenus.hooks.CoinsEngineHook;
import dev.synevia.amenus.hooks.CustomItemHook;
import dev.synevia.amenus.hooks.PlayerPointsHook;
import dev.synevia.amenus.listeners.ChatPromptListener;
import dev.synevia.amenus.listeners.CustomCommandListener;
import dev.synevia.amenus.listeners.EditorListener;
import dev.synevia.amenus.listeners.RuntimeMenuListener;
import dev.synevia.amenus.listeners.SessionCleanupListener;
import dev.synevia.amenus.scheduler.PlatformScheduler;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bstats.bukkit.Metrics;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class aMenusPlugin extends JavaPlugin {

    /**
     * Set at the start of onEnable and not cleared anywhere here, so getInstance returns this
     * object from enable onward, including after onDisable.
     */
    private static aMenusPlugin instance;
    private MenuRepository menuRepository;
    private ActionExecutor actionExecutor;
    private EditorManager editorManager;
    private ChatPromptManager chatPromptManager;
    private RequirementChecker requirementChecker;
    private AnimationManager animationManager;
    private RuntimeMenuListener runtimeMenuListener;
    private DynamicCommandManager dynamicCommandManager;

    private VaultHook vaultHook;
    private CoinsEngineHook coinsEngineHook;
    private PlayerPointsHook playerPointsHook;
    private CustomItemHook customItemHook;

    /**
     * Null until loadMessagesConfig first runs; getMessages falls back to the main config in that
     * window.
     */
    private FileConfiguration messagesConfig;
    private File messagesFile;

    @Override
    public void onEnable() {
        // Assigned before any manager is constructed, so code reached from those constructors can
        // already call getInstance.
        instance = this;

        // 1. Save default config if doesn't exist
        saveDefaultConfig();
        // Messages load before the hooks and managers are built, so any message read during their
        // setup comes from messages.yml rather than the getConfig fallback.
        loadMessagesConfig();


        
        // 2. Initialize external plugin hooks
        vaultHook = new VaultHook(getLogger());
        coinsEngineHook = new CoinsEngineHook(getLogger());
        playerPointsHook = new PlayerPointsHook(getLogger());
        customItemHook = new CustomItemHook(getLogger());
        dynamicCommandManager = new DynamicCommandManager(this);
        // loadAllMenus is held back until every manager below exists, so menu loading can reach
        // any getter without seeing null.
        menuRepository = new MenuRepository(this);

        actionExecutor = new ActionExecutor(this);
        editorManager = new EditorManager();
        chatPromptManager = new ChatPromptManager(this);
        requirementChecker = new RequirementChecker(this);
        animationManager = new AnimationManager(this);
        runtimeMenuListener = new RuntimeMenuListener(this);

        // 3. Load all custom menus from directory
        menuRepository.loadAllMenus();



        // 4. Register Listeners
        getServer().getPluginManager().registerEvents(new CustomCommandListener(this), this);
        getServer().getPluginManager().registerEvents(new EditorListener(this), this);
        getServer().getPluginManager().registerEvents(runtimeMenuListener, this);
        getServer().getPluginManager().registerEvents(new ChatPromptListener(this), this);
        getServer().getPluginManager().registerEvents(new SessionCleanupListener(this), this);

        // 5. Register command handler and tab completer
        AMenusCommand cmdHandler = new AMenusCommand(this);
        PluginCommand cmd = getCommand("amenus");
        // getCommand returns null when amenus is not declared in the plugin descriptor; the
        // command is then skipped instead of failing startup.
        if (cmd != null) {
            cmd.setExecutor(cmdHandler);
            cmd.setTabCompleter(cmdHandler);
        }

        try {
            // Registering this outgoing channel is what lets ActionExecutor's SERVER_CONNECT send
            // its plugin message; any failure is swallowed so a server without a proxy still
            // enables.
            getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
        } catch (Throwable ignored) {
            // Proxy channel is optional and should never fail plugin startup.
        }

        // Metrics construction is wrapped so an error there leaves the plugin enabled.
        try {
            int pluginId = 0;
            new Metrics(this, pluginId);
        } catch (Throwable ignored) {
            // bStats failures shouldn't prevent plugin from functioning
        }


        getLogger().info("aMenus v" + getDescription().getVersion() + " by ExampleDev has been enabled successfully.");
    }

    @Override
    public void onDisable() {
        try {
            getServer().getMessenger().unregisterOutgoingPluginChannel(this);
        } catch (Throwable ignored) {
            // Ignore proxy channel cleanup edge cases.
        }

        // Each manager is null-checked because a failure partway through onEnable leaves later
        // fields unassigned, and disable can still run in that case.
        if (dynamicCommandManager != null) {
            dynamicCommandManager.unregisterAll();
        }

        if (animationManager != null) {
            animationManager.stopAll();
        }

        if (chatPromptManager != null) {
            chatPromptManager.clearAll();
        }

        if (editorManager != null) {
            editorManager.clearAll();
        }

        PlatformScheduler.cancelAll(this);

        getLogger().info("aMenus has been disabled safely.");
    }

    /**
     * Re-reads config.yml and messages.yml, stops running animations before menus are reloaded,
     * then clears pending chat prompts. Hooks, listeners, the command handler and dynamic commands
     * set up in onEnable are left in place, and editor sessions are not cleared here as they are
     * in onDisable.
     */
    public void reloadPlugin() {
        reloadConfig();
        loadMessagesConfig();


        if (animationManager != null) {
            animationManager.stopAll();
        }

        if (menuRepository != null) {
            // stopAll has already run, so this reload does not happen while animations from the
            // previous load are still running.
            menuRepository.loadAllMenus();
        }

        if (chatPromptManager != null) {
            chatPromptManager.clearAll();
        }

    }

    public void loadMessagesConfig() {
        // The bundled messages.yml is copied only when no file exists, so an edited copy on disk
        // is never overwritten; the file on disk is then parsed.
        messagesFile = new File(getDataFolder(), "messages.yml");
        if (!messagesFile.exists()) {
            saveResource("messages.yml", false);
        }
        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);

        // Load defaults from inside the jar to ensure missing keys are handled
        InputStream defStream = getResource("messages.yml");
        // getResource returns null when the jar holds no messages.yml; the on-disk file is then
        // used without defaults.
        if (defStream != null) {
            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defStream, StandardCharsets.UTF_8)
            );
            // Keys missing from the disk file resolve through these jar values on lookups that
            // consult defaults.
            messagesConfig.setDefaults(defConfig);
        }
    }

    public static aMenusPlugin getInstance() {
        return instance;
    }

    public MenuRepository getMenuRepository() {
        return menuRepository;
    }

    public ActionExecutor getActionExecutor() {
        return actionExecutor;
    }

    public EditorManager getEditorManager() {
        return editorManager;
    }

    public ChatPromptManager getChatPromptManager() {
        return chatPromptManager;
    }

    public FileConfiguration getMessages() {
        // Falls back to config.yml only before loadMessagesConfig has run once; after that the
        // messages configuration is returned, including after a reload.
        return messagesConfig != null ? messagesConfig : getConfig();
    }

    public VaultHook getVaultHook() {
        return vaultHook;
    }

    public RequirementChecker getRequirementChecker() {
        return requirementChecker;
    }

    public AnimationManager getAnimationManager() {
        return animationManager;
    }

    public RuntimeMenuListener getRuntimeMenuListener() {
        return runtimeMenuListener;
    }

    public DynamicCommandManager getDynamicCommandManager() {
        return dynamicCommandManager;
    }

    public CoinsEngineHook getCoinsEngineHook() {
        return coinsEngineHook;
    }

    public PlayerPointsHook getPlayerPointsHook() {
        return playerPointsHook;
    }

    public CustomItemHook getCustomItemHook() {
        return customItemHook;
    }
}
