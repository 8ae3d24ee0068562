/*
 * Stand-in for Vault's net.milkbowl.vault.economy.Economy: the economy service an economy plugin
 * registers with the server, with the members aMenus calls.
 */
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {

    boolean has(OfflinePlayer player, double amount);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    double getBalance(OfflinePlayer player);
}
