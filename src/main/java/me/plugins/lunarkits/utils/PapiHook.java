package me.plugins.lunarkits.utils;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Thin wrapper around PlaceholderAPI.
 *
 * Callers go through here, so they work whether PAPI is installed or not.
 * The availability check is cached.
 */
public final class PapiHook {

    /**
     * Boxed so that null means not checked yet. The plugin manager is queried once until
     * invalidate runs.
     */
    private static Boolean cached;

    private PapiHook() {
    }

    public static boolean available() {
        if (cached == null) {
            cached = Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI");
        }
        return cached;
    }

    /**
     * Clears the cached availability check so it is evaluated again.
     */
    public static void invalidate() {
        // Needed when PlaceholderAPI is enabled or disabled after the first check. Otherwise the
        // stale answer persists.
        cached = null;
    }

    /**
     * Resolves PAPI placeholders for a player. Returns the input unchanged
     * when it is null or empty, when PAPI is absent, or when anything throws.
     */
    public static String apply(Player player, String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }

        if (!available()) {
            return input;
        }

        try {
            return PlaceholderAPI.setPlaceholders(player, input);
        } catch (Throwable ignored) {
            // A broken third party placeholder must never break a message.
            return input;
        }
    }
}
