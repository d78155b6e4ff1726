// Stand-in for the Vault API (net.milkbowl.vault.economy): only the members LunarKits calls.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** An economy provider, found through the server's services manager. */
public interface Economy {

    String getName();

    /** Whether the player's balance is at least {@code amount}. */
    boolean has(OfflinePlayer player, double amount);

    double getBalance(OfflinePlayer player);

    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
