/*
 * Part of the stand-in server (not Paper): the state behind the stand-ins for Vault,
 * PlaceholderAPI, CoinsEngine, PlayerPoints, ItemsAdder, Oraxen and Nexo, one set per server, all
 * in memory.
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
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HookedPlugins {

    /**
     * The names the hooks look the plugins up by.
     */
    static final String[] NAMES = {"Vault", "PlaceholderAPI", "CoinsEngine", "PlayerPoints", "ItemsAdder", "Oraxen", "Nexo"};

    /**
     * The plugins that hold custom items, by the lower-case name their items are registered under.
     */
    static final List<String> ITEM_PLUGINS = List.of("itemsadder", "oraxen", "nexo");

    private final Map<UUID, Double> money = new HashMap<>();
    private final Map<UUID, Integer> points = new HashMap<>();
    private final Map<String, Map<UUID, Double>> coins = new LinkedHashMap<>();
    private final Map<String, Map<String, CustomItem>> customItems = new HashMap<>();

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
     * A custom item of one plugin: the material, with the display name when one is given.
     */
    public synchronized void addCustomItem(@NotNull String plugin, @NotNull String id, @NotNull Material material, @Nullable String displayName) {
        ItemStack item = new ItemStack(material);
        if (displayName != null && !displayName.isBlank()) {
            ItemMeta meta = item.getItemMeta();
            meta.displayName(Component.text(displayName));
            item.setItemMeta(meta);
        }
        customItems.computeIfAbsent(plugin, key -> new HashMap<>()).put(id, new CustomItem(plugin, id, item));
    }

    /**
     * Null for an id the plugin does not know.
     */
    @Nullable
    public synchronized CustomItem getCustomItem(@NotNull String plugin, @NotNull String id) {
        return customItems.getOrDefault(plugin, Map.of()).get(id);
    }

    /**
     * The id a stack was marked with by the plugin's {@link CustomItem#build()}, or null.
     */
    @Nullable
    public static String customItemId(@NotNull String plugin, @Nullable ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        return item.getItemMeta().getPersistentDataContainer().get(idKey(plugin), PersistentDataType.STRING);
    }

    /**
     * The key a plugin's stacks carry their id under.
     */
    @NotNull
    private static NamespacedKey idKey(@NotNull String plugin) {
        return new NamespacedKey(plugin, "id");
    }

    /**
     * A registered custom item as a plugin's API hands it out.
     */
    public static final class CustomItem {

        private final String plugin;
        private final String id;
        private final ItemStack template;

        private CustomItem(@NotNull String plugin, @NotNull String id, @NotNull ItemStack template) {
            this.plugin = plugin;
            this.id = id;
            this.template = template;
        }

        @NotNull
        public String getId() {
            return id;
        }

        /**
         * A new stack of this item, marked with its id so the plugin knows it and its copies again.
         */
        @NotNull
        public ItemStack build() {
            ItemStack stack = template.clone();
            ItemMeta meta = stack.getItemMeta();
            meta.getPersistentDataContainer().set(idKey(plugin), PersistentDataType.STRING, id);
            stack.setItemMeta(meta);
            return stack;
        }
    }
}
