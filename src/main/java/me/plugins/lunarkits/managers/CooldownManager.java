package me.plugins.lunarkits.managers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.plugins.lunarkits.LunarKits;
import me.plugins.lunarkits.models.Kit;
import me.plugins.lunarkits.utils.TimeUtil;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Tracks when each player's cooldown on each kit expires, backed by {@code cooldowns.yml}.
 *
 * Expiries are stored as absolute millisecond timestamps keyed by player UUID
 * and lower-cased kit id, so cooldowns survive restarts and keep counting
 * down while the plugin - or the whole server - is offline.
 *
 * The on-disk file is only touched by {@link #save()}/{@link #load()}; reads
 * serve entirely from memory.
 */
public class CooldownManager {

    private static final String ROOT = "cooldowns";

    private final LunarKits plugin;

    /** Live expiries; outer key player UUID, inner key lower-cased kit id. */
    private final Map<UUID, Map<String, Long>> expiries = new ConcurrentHashMap<>();

    public CooldownManager(LunarKits plugin) {
        this.plugin = plugin;
        load();
    }

    /**
     * Replaces the in-memory state with whatever is on disk.
     * Entries that have already expired are dropped, and malformed UUID rows
     * are skipped rather than poisoning the load.
     */
    public void load() {
        expiries.clear();

        FileConfiguration file = plugin.getConfigManager().getCooldowns();
        ConfigurationSection root = file.getConfigurationSection(ROOT);
        if (root == null) {
            return;
        }

        long now = System.currentTimeMillis();
        int skipped = 0;

        for (String rawUuid : root.getKeys(false)) {
            UUID uuid;
            try {
                uuid = UUID.fromString(rawUuid);
            } catch (IllegalArgumentException ex) {
                skipped++;
                continue;
            }

            ConfigurationSection playerSection = root.getConfigurationSection(rawUuid);
            if (playerSection == null) {
                continue;
            }

            Map<String, Long> perKit = new ConcurrentHashMap<>();
            for (String kitId : playerSection.getKeys(false)) {
                long expiry = playerSection.getLong(kitId, 0L);
                // Entries already expired at load time are dropped, and so are unreadable values,
                // which default to 0.
                if (expiry > now) {
                    // Kit ids are stored lower-cased so every lookup below is case-insensitive.
                    perKit.put(kitId.toLowerCase(), expiry);
                }
            }

            // Players with no live entries are not kept, so empty inner maps never stay in memory.
            if (!perKit.isEmpty()) {
                expiries.put(uuid, perKit);
            }
        }

        if (skipped > 0) {
            plugin.getLogger().warning("Skipped " + skipped + " malformed UUID entr(y/ies) in cooldowns.yml.");
        }
        plugin.debug("Loaded cooldowns for " + expiries.size() + " player(s).");
    }

    /**
     * Writes the in-memory state to disk, dropping anything already expired so
     * the file doesn't accumulate dead rows.
     */
    public void save() {
        FileConfiguration file = plugin.getConfigManager().getCooldowns();

        // Rebuild from memory so the file is an exact mirror of live state.
        file.set(ROOT, null);

        long now = System.currentTimeMillis();
        for (Map.Entry<UUID, Map<String, Long>> playerEntry : expiries.entrySet()) {
            for (Map.Entry<String, Long> kitEntry : playerEntry.getValue().entrySet()) {
                // Permanent claims use Long.MAX_VALUE, so they pass this check and are always
                // written.
                if (kitEntry.getValue() <= now) {
                    continue;
                }
                // The UUID's string form is used as the path segment, which is the same form load
                // parses back.
                file.set(ROOT + "." + playerEntry.getKey() + "." + kitEntry.getKey(), kitEntry.getValue());
            }
        }

        plugin.getConfigManager().saveCooldowns();
    }

    /** Alias for {@link #load()}. */
    public void loadCooldowns() {
        load();
    }

    /** Alias for {@link #save()}. */
    public void saveCooldowns() {
        save();
    }

    /** True if the player is still waiting out a cooldown on that kit. */
    public boolean isOnCooldown(UUID uuid, String kitId) {
        return getRemainingMillis(uuid, kitId) > 0L;
    }

    /** Milliseconds left on the cooldown, or 0 if the player may claim now. */
    public long getRemainingMillis(UUID uuid, String kitId) {
        Map<String, Long> perKit = expiries.get(uuid);
        if (perKit == null) {
            return 0L;
        }

        Long expiry = perKit.get(kitId.toLowerCase());
        if (expiry == null) {
            return 0L;
        }

        // A permanent entry gives a huge remaining value, which still counts as on cooldown.
        long remaining = expiry - System.currentTimeMillis();
        if (remaining <= 0L) {
            // Lazily drop the expired entry so it stops holding memory.
            perKit.remove(kitId.toLowerCase());
            if (perKit.isEmpty()) {
                expiries.remove(uuid);
            }
            return 0L;
        }
        return remaining;
    }

    /** Whole seconds left, rounded up so a cooldown never briefly reads as 0. */
    public long getRemainingSeconds(UUID uuid, String kitId) {
        // Rounds up: 1 ms left reads as 1 s, and 1000 ms left also reads as 1 s.
        return (getRemainingMillis(uuid, kitId) + 999L) / 1000L;
    }

    /** Human-readable remaining time. */
    public String getRemainingFormatted(UUID uuid, String kitId) {
        return TimeUtil.formatMillis(getRemainingMillis(uuid, kitId));
    }

    /** Starts (or restarts) a cooldown of the given length. Non-positive lengths clear it instead. */
    public void setCooldown(UUID uuid, String kitId, long seconds) {
        if (seconds <= 0L) {
            clear(uuid, kitId);
            return;
        }
        expiries.computeIfAbsent(uuid, key -> new ConcurrentHashMap<>())
                .put(kitId.toLowerCase(), System.currentTimeMillis() + seconds * 1000L);
    }

    /** Marks a kit as claimed forever; used for one-time kits. */
    public void setPermanent(UUID uuid, String kitId) {
        expiries.computeIfAbsent(uuid, key -> new ConcurrentHashMap<>())
                .put(kitId.toLowerCase(), Long.MAX_VALUE);
    }

    /** True if the kit was claimed via {@link #setPermanent} and never expires. */
    public boolean isPermanentlyClaimed(UUID uuid, String kitId) {
        Map<String, Long> perKit = expiries.get(uuid);
        // A permanent claim is told apart from a timed one only by the MAX_VALUE sentinel.
        return perKit != null && Long.valueOf(Long.MAX_VALUE).equals(perKit.get(kitId.toLowerCase()));
    }

    /** Removes a single kit's cooldown, freeing the player to claim again. */
    public void clear(UUID uuid, String kitId) {
        Map<String, Long> perKit = expiries.get(uuid);
        if (perKit == null) {
            return;
        }
        perKit.remove(kitId.toLowerCase());
        if (perKit.isEmpty()) {
            expiries.remove(uuid);
        }
    }

    /** Removes every cooldown for one player. */
    public void clearAll(UUID uuid) {
        expiries.remove(uuid);
    }

    /** Removes every cooldown for every player. */
    public void clearAll() {
        expiries.clear();
    }

    /** How many kits the player currently has a cooldown entry for. */
    public int countFor(UUID uuid) {
        Map<String, Long> perKit = expiries.get(uuid);
        return perKit == null ? 0 : perKit.size();
    }

    /** True if the player holds the configured cooldown-bypass permission. */
    public boolean canBypass(Player player) {
        // An empty permission string turns bypass off entirely instead of checking an empty node.
        String node = plugin.getConfigManager().getConfig().getString("settings.cooldown-bypass-permission", "lunarkits.cooldown.bypass");
        return node != null && !node.isEmpty() && player.hasPermission(node);
    }

    /**
     * Resolves the cooldown length, in seconds, a particular player actually faces.
     *
     * The base length comes from the kit, or from settings.default-cooldown when
     * the kit inherits it. It is then scaled by the smallest multiplier among the
     * cooldown-groups whose permission the player holds, capped at 1.0, so
     * matching groups can never make the cooldown longer.
     */
    public long getEffectiveCooldown(Player player, Kit kit) {
        FileConfiguration config = plugin.getConfigManager().getConfig();

        long base = kit.inheritsCooldown()
                ? TimeUtil.parseSeconds(config.get("settings.default-cooldown"), 10L)
                : kit.getCooldownSeconds();

        if (base <= 0L) {
            return 0L;
        }

        // Starting at 1.0 caps the result: a multiplier above 1 never lowers best, and negatives
        // are clamped to 0 below.
        double best = 1.0;
        List<Map<?, ?>> groups = config.getMapList("cooldown-groups");
        for (Map<?, ?> group : groups) {
            Object permission = group.get("permission");
            Object multiplier = group.get("multiplier");
            // Rows with no permission or a non-numeric multiplier are ignored.
            if (permission == null || !(multiplier instanceof Number number)) {
                continue;
            }
            if (player.hasPermission(String.valueOf(permission))) {
                best = Math.min(best, Math.max(0D, number.doubleValue()));
            }
        }

        // Example: a base of 300 s with best multiplier 0.5 gives 150 s. A multiplier of 0 gives
        // 0, meaning no cooldown.
        return Math.max(0L, Math.round(base * best));
    }

    /** A point-in-time copy of a player's cooldowns; mutating it has no effect. */
    public Map<String, Long> snapshot(UUID uuid) {
        Map<String, Long> perKit = expiries.get(uuid);
        // A new HashMap gives an independent copy; Map.of() is immutable.
        return perKit == null ? Map.of() : new HashMap<>(perKit);
    }
}
