package dev.synevia.amenus.hook;

import java.lang.reflect.Method;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.jetbrains.annotations.NotNull;

/**
 * Hooks into Vault's economy through reflection, so Vault is not a compile-time dependency. The
 * Economy provider is looked up once, at construction, from the server's ServicesManager.
 */
public class VaultHook {

    private final Logger logger;
    /**
     * The registered Economy provider; null leaves the hook unavailable.
     */
    private Object economy = null;
    private Method hasMethod = null;
    private Method withdrawMethod = null;
    private Method getBalanceMethod = null;

    public VaultHook(@NotNull Logger logger) {
        this.logger = logger;
        init();
    }

    /**
     * Returns early without changing any state when Vault is absent or disabled, or no economy
     * plugin has registered a provider.
     */
    public void init() {
        Plugin vault = Bukkit.getPluginManager().getPlugin("Vault");
        if (vault == null || !vault.isEnabled()) {
            return;
        }

        try {
            Class<?> economyClass = Class.forName("net.milkbowl.vault.economy.Economy");
            RegisteredServiceProvider<?> registration = Bukkit.getServicesManager().getRegistration(economyClass);
            if (registration == null) {
                logger.warning("[aMenus] Vault is installed, but no economy plugin provides an Economy.");
                return;
            }
            hasMethod = economyClass.getMethod("has", OfflinePlayer.class, double.class);
            withdrawMethod = economyClass.getMethod("withdrawPlayer", OfflinePlayer.class, double.class);
            getBalanceMethod = economyClass.getMethod("getBalance", OfflinePlayer.class);
            economy = registration.getProvider();
            logger.info("[aMenus] Successfully hooked into Vault for economy support.");
        } catch (Throwable t) {
            economy = null;
        }
    }

    public boolean isAvailable() {
        return economy != null;
    }

    /**
     * False while the hook is unavailable or the call fails.
     */
    public boolean has(@NotNull Player player, double amount) {
        if (!isAvailable()) return false;
        try {
            return (boolean) hasMethod.invoke(economy, player, amount);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * True only when Vault reports the transaction as successful.
     */
    public boolean withdraw(@NotNull Player player, double amount) {
        if (!isAvailable()) return false;
        try {
            Object response = withdrawMethod.invoke(economy, player, amount);
            Method success = response.getClass().getMethod("transactionSuccess");
            return (boolean) success.invoke(response);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * 0 while the hook is unavailable or the call fails.
     */
    public double getBalance(@NotNull Player player) {
        if (!isAvailable()) return 0.0;
        try {
            return ((Number) getBalanceMethod.invoke(economy, player)).doubleValue();
        } catch (Throwable t) {
            return 0.0;
        }
    }
}
