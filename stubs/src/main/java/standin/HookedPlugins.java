/*
 * Part of the stand-in server (not Paper): the state behind the stand-ins for Vault,
 * PlaceholderAPI, CoinsEngine, PlayerPoints and ItemsAdder, one set per server, all in memory.
 * Balances start at 0; currencies and custom items exist once the console names them.
 */
package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HookedPlugins {

    /**
     * The names the hooks look the plugins up by.
     */
    static final String[] NAMES = {"Vault", "PlaceholderAPI", "CoinsEngine", "PlayerPoints", "ItemsAdder"};

    private final Map<UUID, Double> money = new HashMap<>();
    private final Map<UUID, Integer> points = new HashMap<>();
    private final Map<String, Map<UUID, Double>> coins = new LinkedHashMap<>();
    private final Map<String, ItemStack> customItems = new LinkedHashMap<>();

    /**
     * Registers the plugins, enabled, and Vault's Economy provider.
     */
    HookedPlugins(@NotNull StandInServer server, @NotNull File pluginsFolder) {
        for (String name : NAMES) {
            server.addProvidedPlugin(new ProvidedPlugin(name, pluginsFolder));
        }
        server.registerService(Economy.class, new Economy() {
            @Override
            public boolean has(OfflinePlayer player, double amount) {
                return getMoney(player.getUniqueId()) >= amount;
            }

            @Override
            public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
                double balance = getMoney(player.getUniqueId());
                if (amount < 0 || balance < amount) {
                    return new EconomyResponse(false);
                }
                setMoney(player.getUniqueId(), balance - amount);
                return new EconomyResponse(true);
            }

            @Override
            public double getBalance(OfflinePlayer player) {
                return getMoney(player.getUniqueId());
            }
        });
    }

    /**
     * The state of the running server.
     */
    @NotNull
    public static HookedPlugins current() {
        return ((StandInServer) Bukkit.getServer()).getHookedPlugins();
    }

    public synchronized double getMoney(@NotNull UUID player) {
        return money.getOrDefault(player, 0.0);
    }

    public synchronized void setMoney(@NotNull UUID player, double amount) {
        money.put(player, amount);
    }

    public synchronized int getPoints(@NotNull UUID player) {
        return points.getOrDefault(player, 0);
    }

    public synchronized void setPoints(@NotNull UUID player, int amount) {
        points.put(player, amount);
    }

    public synchronized boolean hasCurrency(@NotNull String currency) {
        return coins.containsKey(currency);
    }

    @NotNull
    public synchronized List<String> getCurrencyIds() {
        return new ArrayList<>(coins.keySet());
    }

    /**
     * Names a currency, which then exists for everyone.
     */
    public synchronized void addCurrency(@NotNull String currency) {
        coins.computeIfAbsent(currency, key -> new HashMap<>());
    }

    public synchronized double getCoins(@NotNull UUID player, @NotNull String currency) {
        Map<UUID, Double> balances = coins.get(currency);
        return balances == null ? 0.0 : balances.getOrDefault(player, 0.0);
    }

    public synchronized void setCoins(@NotNull UUID player, @NotNull String currency, double amount) {
        coins.computeIfAbsent(currency, key -> new HashMap<>()).put(player, amount);
    }

    /**
     * A custom item: the material, with the display name when one is given.
     */
    public synchronized void addCustomItem(@NotNull String namespacedId, @NotNull Material material, @Nullable String displayName) {
        ItemStack item = new ItemStack(material);
        if (displayName != null && !displayName.isBlank()) {
            ItemMeta meta = item.getItemMeta();
            meta.displayName(Component.text(displayName));
            item.setItemMeta(meta);
        }
        customItems.put(namespacedId, item);
    }

    @Nullable
    public synchronized ItemStack getCustomItem(@NotNull String namespacedId) {
        ItemStack item = customItems.get(namespacedId);
        return item == null ? null : item.clone();
    }
}
