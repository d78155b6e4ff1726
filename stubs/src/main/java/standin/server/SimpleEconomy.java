// Stand-in: the stand-in server's in-memory economy, standing in for an economy plugin behind Vault.
package standin.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;
import org.bukkit.OfflinePlayer;

/** Balances per player UUID, 0 until set or deposited; not persisted. */
public class SimpleEconomy implements Economy {

    private final Map<UUID, Double> balances = new HashMap<>();

    @Override
    public String getName() {
        return "SimpleEconomy";
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public synchronized double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0D);
    }

    /** Takes {@code amount}; a negative amount or one above the balance fails and takes nothing. */
    @Override
    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (!(amount >= 0 && amount <= balance)) {
            return new EconomyResponse(0, balance, ResponseType.FAILURE,
                    amount < 0 ? "Cannot withdraw a negative amount" : "Insufficient funds");
        }
        balances.put(player.getUniqueId(), balance - amount);
        return new EconomyResponse(amount, balance - amount, ResponseType.SUCCESS, null);
    }

    /** Adds {@code amount}; a negative amount fails. */
    @Override
    public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (!(amount >= 0)) {
            return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot deposit a negative amount");
        }
        balances.put(player.getUniqueId(), balance + amount);
        return new EconomyResponse(amount, balance + amount, ResponseType.SUCCESS, null);
    }

    /** Sets a balance outright (the console's {@code eco <player> <amount>}). */
    public synchronized void setBalance(UUID player, double amount) {
        balances.put(player, amount);
    }
}
