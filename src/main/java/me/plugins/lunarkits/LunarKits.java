package me.plugins.lunarkits;

import java.util.logging.Level;

import me.plugins.lunarkits.commands.AdminCommand;
import me.plugins.lunarkits.commands.KitCommand;
import me.plugins.lunarkits.commands.KitsCommand;
import me.plugins.lunarkits.gui.MenuHolder;
import me.plugins.lunarkits.listeners.MenuListener;
import me.plugins.lunarkits.listeners.PlayerListener;
import me.plugins.lunarkits.managers.ConfigManager;
import me.plugins.lunarkits.managers.CooldownManager;
import me.plugins.lunarkits.managers.EconomyManager;
import me.plugins.lunarkits.managers.KitManager;
import me.plugins.lunarkits.managers.KitService;
import me.plugins.lunarkits.placeholders.KitExpansion;
import me.plugins.lunarkits.utils.PapiHook;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * LunarKits - a menu-driven kit system.
 *
 * <p>Every manager is built up front and the plugin disables itself if any of
 * them fails, so it is never left half-initialized. Player data is saved by a
 * periodic auto-save task and flushed on shutdown.
 */
public class LunarKits extends JavaPlugin {

    private static LunarKits instance;

    private ConfigManager configManager;
    private CooldownManager cooldownManager;
    private EconomyManager economyManager;
    private KitManager kitManager;
    private KitService kitService;
    private KitExpansion expansion;

    private BukkitTask autoSaveTask;

    @Override
    public void onEnable() {
        instance = this;

        try {
            // Build all managers first.
            configManager = new ConfigManager(this);
            cooldownManager = new CooldownManager(this);
            economyManager = new EconomyManager(this);
            kitManager = new KitManager(this);
            kitService = new KitService(this);
        } catch (Exception ex) {
            // A failed start-up must leave the server clean - log clearly, turn the plugin
            // off, and bail out rather than half-initialize and raise NullPointerExceptions later.
            getLogger().log(Level.SEVERE, "LunarKits failed to start up; disabling to avoid a broken state.", ex);
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // The same MenuListener instance is passed to PlayerListener, so both listeners share its
        // state instead of each holding its own.
        MenuListener menuListener = new MenuListener(this);
        getServer().getPluginManager().registerEvents(menuListener, this);
        getServer().getPluginManager().registerEvents(new PlayerListener(this, menuListener), this);

        KitCommand kitCommand = new KitCommand(this);
        KitsCommand kitsCommand = new KitsCommand(this);
        AdminCommand adminCommand = new AdminCommand(this);

        register("kit", kitCommand, kitCommand);
        register("kits", kitsCommand, kitsCommand);
        register("lunarkits", adminCommand, adminCommand);

        hookPlaceholderApi();
        startAutoSave();

        getLogger().info("LunarKits v" + getPluginMeta().getVersion() + " enabled ("
                + kitManager.getAllKits().size() + " kits, default cooldown "
                + configManager.getConfig().get("settings.default-cooldown") + "s).");
    }

    @Override
    public void onDisable() {
        // onDisable also runs after a failed start-up, when the timer, managers and expansion may
        // all be null. Each step checks for null or tolerates it.
        if (autoSaveTask != null) {
            autoSaveTask.cancel();
        }
        // Ensure no virtual menu is left open and all player data is flushed to disk.
        closeOpenMenus();
        savePlayerData();

        if (expansion != null) {
            try {
                expansion.unregister();
            } catch (Throwable ignored) {
                // Server is shutting down or PlaceholderAPI is unavailable.
            }
        }
        getLogger().info("LunarKits disabled; data saved.");
        // Clearing the static reference keeps a stale plugin instance from being reached through
        // getInstance after disable or reload.
        instance = null;
    }

    /** Register a command and its tab completer, warning clearly if the command is missing. */
    private void register(String name, CommandExecutor executor, TabCompleter completer) {
        PluginCommand command = getCommand(name);
        if (command == null) {
            getLogger().severe("Command '" + name + "' is missing from plugin.yml - it will not work.");
            return;
        }
        command.setExecutor(executor);
        command.setTabCompleter(completer);
    }

    /** Close any open LunarKits menus on the server (used on shutdown). */
    private void closeOpenMenus() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            try {
                // Only inventories whose holder is a MenuHolder are closed; other plugins' and
                // vanilla inventories stay open.
                if (player.getOpenInventory().getTopInventory().getHolder() instanceof MenuHolder) {
                    player.closeInventory();
                }
            } catch (Exception ex) {
                debug("Could not close a menu for " + player.getName() + ": " + ex.getMessage());
            }
        }
    }

    private void hookPlaceholderApi() {
        // The cached PlaceholderAPI state is cleared before the availability check, so a stale
        // hook never outlives a missing or disabled PlaceholderAPI.
        PapiHook.invalidate();
        if (!Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            getLogger().info("PlaceholderAPI not found - placeholders are disabled.");
            return;
        }
        // Throwable is caught, not Exception, so linkage errors from a missing or mismatched
        // PlaceholderAPI only disable placeholders and do not abort enable.
        try {
            expansion = new KitExpansion(this);
            if (expansion.register()) {
                getLogger().info("Registered the %lunarkits_...% PlaceholderAPI expansion.");
            }
        } catch (Throwable ex) {
            getLogger().warning("Could not register the PlaceholderAPI expansion: " + ex.getMessage());
        }
    }

    /** (Re)start the periodic auto-save task, guarding player data against crashes and abrupt stops. */
    private void startAutoSave() {
        // Cancelling first keeps a reload from leaving two timers running, which would save twice
        // per interval.
        if (autoSaveTask != null) {
            autoSaveTask.cancel();
        }
        long seconds = configManager.getConfig().getLong("settings.auto-save-interval", 300L);
        // Zero or a negative value turns the timer off completely. Any earlier task has already
        // been cancelled above, so a reload can switch auto-save off.
        if (seconds <= 0) {
            getLogger().info("Auto-save disabled; data is still written on shutdown and on /lunarkits save.");
            return;
        }
        // Interval is at least 30 seconds, converted to ticks.
        long ticks = Math.max(30L, seconds) * 20L;
        // runTaskTimer runs on the main server thread, so each save happens between ticks and
        // never in parallel with gameplay code that changes cooldowns.
        autoSaveTask = Bukkit.getScheduler().runTaskTimer(this, this::savePlayerData, ticks, ticks);
    }

    /** Reload config, kits, cooldowns and integrations in place (no restart required). */
    public void reloadEverything() {
        // Cooldowns live in memory between saves; writing them first keeps the load below from
        // dropping claims made since the last save.
        savePlayerData();
        // Config is reloaded next because the managers after it, and startAutoSave, read their
        // settings from it.
        configManager.reload();
        kitManager.load();
        cooldownManager.load();
        economyManager.setup();
        PapiHook.invalidate();
        startAutoSave(); // pick up a changed auto-save interval
    }

    /** Persist player-specific data (the data players should not lose). */
    public void savePlayerData() {
        // The null check covers disabling after a failed start-up. The catch keeps one failed save
        // from stopping the timer or the rest of shutdown.
        try {
            if (cooldownManager != null) cooldownManager.save();
        } catch (Exception ex) {
            getLogger().log(Level.SEVERE, "Saving cooldowns failed", ex);
        }
    }

    /** Persist kits and player data. */
    public void saveEverything() {
        try {
            // Kits are saved in their own try block, so a failure there still lets player data be
            // written afterwards.
            if (kitManager != null) kitManager.save();
        } catch (Exception ex) {
            getLogger().log(Level.SEVERE, "Saving kits failed", ex);
        }
        savePlayerData();
    }

    /** Print a debug line to the console when debug mode is enabled. */
    public void debug(String message) {
        // Before configManager exists, debug output is silently dropped.
        if (configManager != null && configManager.getConfig().getBoolean("settings.debug", false)) {
            getLogger().info("[debug] " + message);
        }
    }

    public static LunarKits getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public CooldownManager getCooldownManager() {
        return cooldownManager;
    }

    public EconomyManager getEconomyManager() {
        return economyManager;
    }

    public KitManager getKitManager() {
        return kitManager;
    }

    public KitService getKitService() {
        return kitService;
    }
}
