// Stand-in (stubs/) for the Vault economy API, written from DirtGuilds' own calls.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * The server's economy, as an economy plug-in provides it through Vault.
 */
public interface Economy {

    double getBalance(OfflinePlayer player);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
