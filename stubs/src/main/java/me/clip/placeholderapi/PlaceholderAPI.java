// Stand-in for PlaceholderAPI (me.clip.placeholderapi): only the members LunarKits calls.
package me.clip.placeholderapi;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.entity.Player;

/** Fills {@code %<identifier>_<params>%} placeholders from the registered expansions. */
public final class PlaceholderAPI {

    /** Registered expansions by lower-cased identifier. */
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_\\s]+)_([^%]*)%");

    private PlaceholderAPI() {
    }

    /**
     * Replaces each placeholder whose identifier is registered (case-insensitively) with its
     * expansion's answer; unknown identifiers and null answers stay as written.
     */
    public static String setPlaceholders(Player player, String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        Matcher matcher = PLACEHOLDER.matcher(text);
        int copied = 0;
        int from = 0;
        while (from < text.length() && matcher.find(from)) {
            PlaceholderExpansion expansion = EXPANSIONS.get(matcher.group(1).toLowerCase(Locale.ROOT));
            // This stub asks onPlaceholderRequest directly, whereas PlaceholderAPI calls onRequest
            // with an OfflinePlayer, which by default passes the request on to this method.
            String value = expansion == null ? null : expansion.onPlaceholderRequest(player, matcher.group(2));
            if (value == null) {
                // The closing '%' may open the next placeholder.
                from = matcher.end() - 1;
                continue;
            }
            out.append(text, copied, matcher.start()).append(value);
            copied = from = matcher.end();
        }
        return out.append(text, copied, text.length()).toString();
    }

    /** Adds {@code expansion}; false when one with its identifier is already registered. */
    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        return EXPANSIONS.putIfAbsent(key(expansion), expansion) == null;
    }

    /** Removes the expansion registered under {@code expansion}'s identifier. */
    public static boolean unregisterExpansion(PlaceholderExpansion expansion) {
        return EXPANSIONS.remove(key(expansion)) != null;
    }

    /** Removes every expansion, so a restarted stand-in server starts clean. */
    public static void unregisterAll() {
        EXPANSIONS.clear();
    }

    private static String key(PlaceholderExpansion expansion) {
        return expansion.getIdentifier().toLowerCase(Locale.ROOT);
    }
}
