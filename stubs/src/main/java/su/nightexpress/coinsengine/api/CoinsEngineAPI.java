/*
 * Stand-in for CoinsEngine's su.nightexpress.coinsengine.api.CoinsEngineAPI: balances per player
 * and currency, kept by the stand-in server. Its currencies are those the console has named.
 */
package su.nightexpress.coinsengine.api;

import org.bukkit.entity.Player;

import standin.HookedPlugins;

public final class CoinsEngineAPI {

    private CoinsEngineAPI() {
    }

    /**
     * Null for a currency that does not exist.
     */
    public static Currency getCurrency(String id) {
        return HookedPlugins.current().hasCurrency(id) ? new Currency(id) : null;
    }

    public static double getBalance(Player player, String currency) {
        return HookedPlugins.current().getCoins(player.getUniqueId(), currency);
    }

    public static void removeBalance(Player player, String currency, double amount) {
        HookedPlugins hooked = HookedPlugins.current();
        hooked.setCoins(player.getUniqueId(), currency, hooked.getCoins(player.getUniqueId(), currency) - amount);
    }

    public static CurrencyManager getCurrencyManager() {
        return new CurrencyManager();
    }
}
