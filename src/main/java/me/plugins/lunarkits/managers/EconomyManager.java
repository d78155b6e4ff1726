package me.plugins.lunarkits.managers;

import java.text.DecimalFormat;

import me.plugins.lunarkits.LunarKits;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Thin, null-safe wrapper around a Vault economy provider.
 * If economy is disabled, Vault is absent, or no provider is registered,
 * balance checks and withdrawals trivially succeed.
 */
public class EconomyManager {

    private final LunarKits plugin;

    private Economy economy;
    private DecimalFormat format = new DecimalFormat("#,##0.00");

    public EconomyManager(LunarKits plugin) {
        this.plugin = plugin;
        setup();
    }

    /** (Re-)resolves the Vault provider from the config toggle and Bukkit's services. */
    public final void setup() {
        // Cleared first so a reload with economy turned off or Vault removed drops the old
        // provider.
        economy = null;

        // When disabled, this returns before the number-format is read, so format() keeps the
        // previous or default pattern.
        if (!plugin.getConfigManager().getConfig().getBoolean("economy.enabled", true)) {
            plugin.debug("Economy support disabled in config.");
            return;
        }

        try {
            format = new DecimalFormat(plugin.getConfigManager().getConfig().getString("economy.number-format", "#,##0.00"));
        } catch (IllegalArgumentException ex) {
            plugin.getLogger().warning("Invalid economy.number-format, falling back to #,##0.00");
            format = new DecimalFormat("#,##0.00");
        }

        if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
            plugin.debug("Vault not installed - kit prices will be ignored.");
            return;
        }

        try {
            RegisteredServiceProvider<Economy> provider = Bukkit.getServicesManager().getRegistration(Economy.class);
            if (provider == null) {
                plugin.getLogger().warning("Vault is installed but no economy provider is registered - prices ignored.");
                return;
            }
            economy = provider.getProvider();
            plugin.getLogger().info("Hooked into Vault economy: " + economy.getName());
        } catch (Throwable ex) {
            plugin.getLogger().warning("Could not hook into Vault: " + ex.getMessage());
        }
    }

    /** True once a Vault economy is wired up. */
    public boolean isEnabled() {
        return economy != null;
    }

    /** Whether the player can afford {@code amount}. Free kits always pass. */
    public boolean has(Player player, double amount) {
        // Amounts of zero or less, or no economy, always count as affordable.
        if (amount <= 0 || economy == null) {
            return true;
        }
        try {
            return economy.has(player, amount);
        } catch (Throwable ex) {
            plugin.getLogger().warning("Economy balance lookup failed: " + ex.getMessage());
            // The balance check fails open, while withdraw fails closed, so an error here still
            // shows up as a failed payment there.
            return true; // fail open when the economy bridge errors
        }
    }

    /** Charges {@code amount} to the player. Returns false if the withdrawal failed. */
    public boolean withdraw(Player player, double amount) {
        if (amount <= 0 || economy == null) {
            return true;
        }
        try {
            EconomyResponse response = economy.withdrawPlayer(player, amount);
            return response.transactionSuccess();
        } catch (Throwable ex) {
            plugin.getLogger().warning("Economy withdrawal failed: " + ex.getMessage());
            return false;
        }
    }

    /** The player's current balance, or 0 when economy is disabled or the lookup fails. */
    public double balance(Player player) {
        if (economy == null) {
            return 0;
        }
        try {
            return economy.getBalance(player);
        } catch (Throwable ex) {
            // Errors are swallowed here; a failed lookup shows as 0.
            return 0;
        }
    }

    /** Formats an amount using the configured number pattern. */
    public String format(double amount) {
        return format.format(amount);
    }
}
