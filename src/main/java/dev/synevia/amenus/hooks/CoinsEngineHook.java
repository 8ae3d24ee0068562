/*
 * Connects to the CoinsEngine currency plugin purely through reflection. init, run from the
 * constructor, finds the plugin and its API class and sets available, and every other method
 * returns a neutral value while available is false. Each call looks up the API's static methods by
 * name, trying a Player parameter first and then a UUID one, and any failure ends in a default
 * result rather than an exception.
 */
package dev.synevia.amenus.hooks;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Integration hook for CoinsEngine.
 * Uses reflection to query balances and remove funds.
 */
public class CoinsEngineHook {

    private final Logger logger;
    private boolean available = false;
    
    /**
     * Holds the API class, not an instance. The other methods invoke its static methods with a
     * null target.
     */
    private Class<?> coinsEngineAPI = null;

    public CoinsEngineHook(@NotNull Logger logger) {
        this.logger = logger;
        init();
    }

    /**
     * Returns early without touching the fields when the plugin is missing or disabled, so a
     * repeat call in that case keeps the earlier result.
     */
    public void init() {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("CoinsEngine");
        if (plugin == null || !plugin.isEnabled()) return;
        
        try {
            Class<?> apiClass = Class.forName("su.nightexpress.coinsengine.api.CoinsEngineAPI");
            // Only checks that the API class exposes getCurrency(String)
            apiClass.getMethod("getCurrency", String.class);
            this.coinsEngineAPI = apiClass;
            this.available = true;
            logger.info("[aMenus] Successfully hooked into CoinsEngine for multi-currency support.");
        } catch (Throwable t) {
            // Try the alternative package
             try {
                // This fallback only loads the class and checks no method, so later lookups on it
                // may still fail, and the callers then answer with their defaults.
                Class<?> apiClass = Class.forName("su.nightexpress.coinsengine.CoinsEngineAPI");
                this.coinsEngineAPI = apiClass;
                this.available = true;
                logger.info("[aMenus] Successfully hooked into CoinsEngine (alt).");
            } catch (Throwable ignored) {
                this.available = false;
            }
        }
    }

    public boolean isAvailable() {
        return available;
    }

    public double getBalance(@NotNull Player player, @NotNull String currencyName) {
        if (!available) return 0;
        try {
            // CoinsEngineAPI.getBalance(Player player, String currency)
            Method getBalance = coinsEngineAPI.getMethod("getBalance", Player.class, String.class);
            // Static call, so the target is null; a result that is not a Number, null included,
            // counts as 0.
            Object res = getBalance.invoke(null, player, currencyName);
            if (!(res instanceof Number num)) {
                return 0.0;
            }
            return num.doubleValue();
        } catch (Throwable ignored) {
            // Fall back to the UUID overload
            try {
                // Reached when the Player overload is missing or its call throws; the UUID
                // overload is then tried with the player's unique id.
                Method getBalance = coinsEngineAPI.getMethod("getBalance", UUID.class, String.class);
                Object res = getBalance.invoke(null, player.getUniqueId(), currencyName);
                if (!(res instanceof Number num)) {
                    return 0.0;
                }
                return num.doubleValue();
            } catch (Throwable e) {
                return 0.0;
            }
        }
    }

    public boolean hasEnough(@NotNull Player player, @NotNull String currencyName, double amount) {
        // While the hook is unavailable the balance reads 0, so only amounts of 0 or less pass: an
        // amount of 5 gives 0 >= 5, which is false.
        return getBalance(player, currencyName) >= amount;
    }

    public boolean withdraw(@NotNull Player player, @NotNull String currencyName, double amount) {
        // Returns true without calling the API when the hook is unavailable or the amount is zero
        // or negative; for example, an amount of 0 succeeds with no withdrawal.
        if (!available || amount <= 0) return true;
        try {
            // The amount goes in as a primitive double to match the double.class signature; a true
            // result means only that neither call threw.
            Method remove = coinsEngineAPI.getMethod("removeBalance", Player.class, String.class, double.class);
            remove.invoke(null, player, currencyName, amount);
            return true;
        } catch (Throwable ignored) {
            try {
                Method remove = coinsEngineAPI.getMethod("removeBalance", UUID.class, String.class, double.class);
                remove.invoke(null, player.getUniqueId(), currencyName, amount);
                return true;
            } catch (Throwable e) {
                return false;
            }
        }
    }

    public List<String> getAvailableCurrencies() {
        List<String> list = new ArrayList<>();
        if (!available) return list;
        try {
            // First path: get the currency manager from the API, then read each currency's getId
            // through that currency object's own class.
            Method getCurrencyManager = coinsEngineAPI.getMethod("getCurrencyManager");
            Object manager = getCurrencyManager.invoke(null);
            Method getCurrencies = manager.getClass().getMethod("getCurrencies");
            Collection<?> currencies = (Collection<?>) getCurrencies.invoke(manager);
            for (Object curr : currencies) {
                Method getId = curr.getClass().getMethod("getId");
                String name = (String) getId.invoke(curr);
                list.add(name);
            }
        } catch (Throwable ignored) {
            // Fallback: read the currencies straight from the API class
             try {
                // Entries added by the first path before it failed stay in the list, and this path
                // appends names from getName after them.
                Method getCurrencies = coinsEngineAPI.getMethod("getCurrencies");
                Collection<?> currencies = (Collection<?>) getCurrencies.invoke(null);
                for (Object curr : currencies) {
                    Method getName = curr.getClass().getMethod("getName");
                    String name = (String) getName.invoke(curr);
                    list.add(name);
                }
             } catch (Throwable ignored2) {}
        }
        // Never null; it is empty when the hook is unavailable or neither path yields a currency.
        return list;
    }
}
