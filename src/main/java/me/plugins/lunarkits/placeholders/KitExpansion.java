/*
 * Answers PlaceholderAPI requests under the "lunarkits" identifier by turning a player and a
 * request string into text about the plugin's kits. onPlaceholderRequest first handles three
 * counting requests. For the others it matches a prefix, strips it to get a kit id, looks the kit
 * up through the kit manager and reads that player's permission, cooldown, price or display data.
 * The yes, no and ready texts come from the messages configuration, with built-in fallbacks.
 */
package me.plugins.lunarkits.placeholders;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.plugins.lunarkits.LunarKits;
import me.plugins.lunarkits.models.Kit;
import me.plugins.lunarkits.utils.TimeUtil;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * PlaceholderAPI expansion.
 *
 * Identifier: {@code %lunarkits_<placeholder>%}
 *
 * Top level:
 *   total, unlocked, available
 *
 * Per kit (the kit is identified by its id):
 *   ready_<kit>             -> yes / no        (usable right now)
 *   has_<kit>               -> yes / no        (unlocked for this player)
 *   cooldown_<kit>          -> formatted remaining time, or Ready
 *   cooldown_raw_<kit>      -> remaining seconds (integer)
 *   max_cooldown_<kit>      -> the effective cooldown for the player
 *   price_<kit>             -> formatted price
 *   name_<kit>              -> display name
 *   items_<kit>             -> item count granted by the kit
 *
 * Texts are read from the messages configuration (placeholder-yes /
 * placeholder-no / placeholder-ready).
 */
public class KitExpansion extends PlaceholderExpansion {

    /**
     * The owning plugin, whose kit, cooldown, config and economy managers are read on each
     * request, so this class caches no answers.
     */
    private final LunarKits plugin;

    public KitExpansion(LunarKits plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "lunarkits";
    }

    @Override
    public @NotNull String getAuthor() {
        // Author names from the plugin metadata, joined with a comma and a space.
        return String.join(", ", plugin.getPluginMeta().getAuthors());
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads its expansions.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, @NotNull String params) {
        // Requests without a player get an empty string rather than null, so the placeholder
        // resolves to nothing instead of being left as unknown.
        if (player == null) {
            return "";
        }

        // Lowercased once with the root locale, so matching ignores case and the kit id handed to
        // the lookup is lowercase too; "Ready_Warrior" looks up "warrior".
        String lower = params.toLowerCase(Locale.ROOT);

        // Top level placeholders.
        switch (lower) {
            case "total" -> {
                return String.valueOf(plugin.getKitManager().getAllKits().size());
            }
            case "unlocked" -> {
                // A kit counts when it needs no permission or the player holds its permission;
                // cooldowns are not considered here.
                return String.valueOf(plugin.getKitManager().getSorted().stream()
                        .filter(kit -> !kit.isRequirePermission() || player.hasPermission(kit.getPermission()))
                        .count());
            }
            case "available" -> {
                // Uses the same permission filter as "unlocked", then drops kits this player still
                // has on cooldown, so this count is never larger than "unlocked".
                return String.valueOf(plugin.getKitManager().getSorted().stream()
                        .filter(kit -> !kit.isRequirePermission() || player.hasPermission(kit.getPermission()))
                        .filter(kit -> !plugin.getCooldownManager().isOnCooldown(player.getUniqueId(), kit.getId()))
                        .count());
            }
            default -> { /* fall through to parametrized requests */ }
        }

        // Read on each parametrized request, so the texts follow whatever messages configuration
        // the config manager currently holds.
        String yes = plugin.getConfigManager().getMessages().getString("placeholder-yes", "yes");
        String no = plugin.getConfigManager().getMessages().getString("placeholder-no", "no");
        String ready = plugin.getConfigManager().getMessages().getString("placeholder-ready", "Ready");

        // This check must stay before the "cooldown_" check, because "cooldown_raw_warrior" also
        // starts with "cooldown_" and would otherwise look up a kit named "raw_warrior".
        if (lower.startsWith("cooldown_raw_")) {
            Kit kit = kit(lower.substring("cooldown_raw_".length()));
            if (kit == null) {
                return "";
            }
            return String.valueOf(plugin.getCooldownManager().getRemainingSeconds(player.getUniqueId(), kit.getId()));
        }

        if (lower.startsWith("cooldown_")) {
            Kit kit = kit(lower.substring("cooldown_".length()));
            if (kit == null) {
                return "";
            }
            long remaining = plugin.getCooldownManager().getRemainingSeconds(player.getUniqueId(), kit.getId());
            // Zero or negative remaining time means usable. Otherwise TimeUtil keeps only the two
            // largest units, so 5412 seconds gives "1h 30m" and drops the 12 seconds.
            return remaining <= 0 ? ready : TimeUtil.format(remaining);
        }

        if (lower.startsWith("max_cooldown_")) {
            Kit kit = kit(lower.substring("max_cooldown_".length()));
            if (kit == null) {
                return "";
            }
            // A computed cooldown of 0 or less formats as "0s".
            return TimeUtil.format(plugin.getCooldownManager().getEffectiveCooldown(player, kit));
        }

        if (lower.startsWith("ready_")) {
            Kit kit = kit(lower.substring("ready_".length()));
            if (kit == null) {
                return "";
            }

            boolean unlocked = !kit.isRequirePermission() || player.hasPermission(kit.getPermission());
            boolean waiting = plugin.getCooldownManager().isOnCooldown(player.getUniqueId(), kit.getId());
            // Yes only when both conditions hold; a locked kit reads no even if it has no
            // cooldown.
            return unlocked && !waiting ? yes : no;
        }

        if (lower.startsWith("has_")) {
            Kit kit = kit(lower.substring("has_".length()));
            if (kit == null) {
                return "";
            }

            // Reports unlock state only and ignores cooldowns: yes unless the kit needs a
            // permission the player lacks.
            return kit.isRequirePermission() && !player.hasPermission(kit.getPermission()) ? no : yes;
        }

        if (lower.startsWith("price_")) {
            Kit kit = kit(lower.substring("price_".length()));
            return kit == null ? "" : plugin.getEconomyManager().format(kit.getPrice());
        }

        if (lower.startsWith("name_")) {
            Kit kit = kit(lower.substring("name_".length()));
            return kit == null ? "" : kit.getDisplayName();
        }

        if (lower.startsWith("items_")) {
            Kit kit = kit(lower.substring("items_".length()));
            return kit == null ? "" : String.valueOf(kit.getTotalItemCount());
        }

        // Null for any unmatched request, which PlaceholderAPI treats as an unknown placeholder
        // and leaves as typed; an unknown kit id instead gives an empty string above.
        return null;
    }

    /**
     * Every caller treats a null result as an unknown kit and returns an empty string.
     */
    private Kit kit(String id) {
        return plugin.getKitManager().getKit(id);
    }
}
