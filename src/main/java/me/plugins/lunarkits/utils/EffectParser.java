/*
 * Converts configured potion-effect entries into PotionEffect objects: colon shorthand strings and
 * maps are parsed, and existing PotionEffects pass through. parse dispatches on the runtime type.
 * The string and map paths resolve the effect type through the registry lookup in type and turn
 * duration text into seconds with parseSeconds, which relies on TimeUtil. Both then hand off to
 * build, which converts seconds to ticks. Failures return null after an optional warning, so
 * callers must skip null results.
 */
package me.plugins.lunarkits.utils;

import java.util.Locale;
import java.util.Map;

import me.plugins.lunarkits.LunarKits;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Turns potion-effect tokens into {@link PotionEffect}s.
 *
 * Accepted forms:
 *   - PotionEffect (passes through)
 *   - "speed:1:60"     type:amplifier:seconds
 *   - "speed:2"        type:amplifier       (duration falls back to 600s)
 *   - "fire resistance"                     (duration falls back to 600s)
 *   - map              for fully explicit definitions
 *
 * Types are looked up by registry key; bare names use the minecraft namespace.
 */
public final class EffectParser {

    private EffectParser() {
    }

    public static PotionEffect parse(Object raw) {
        if (raw == null) {
            return null;
        }

        if (raw instanceof PotionEffect effect) {
            return effect;
        }

        if (raw instanceof String text) {
            return fromShorthand(text);
        }

        if (raw instanceof Map<?, ?> map) {
            return fromMap(map);
        }

        // Any other entry type, such as a number or a list, returns null without a warning.
        return null;
    }

    private static PotionEffect fromShorthand(String text) {
        // Splits on every colon, so "speed:1:60" gives type speed, amplifier 1 and 60 seconds; any
        // parts after the third are ignored.
        String[] parts = text.trim().split(":");
        // Blank input is rejected before the type lookup: "" splits into a single empty part.
        if (parts.length == 0 || parts[0].isBlank()) {
            return null;
        }

        PotionEffectType type = type(parts[0]);
        if (type == null) {
            warn("unknown potion effect '" + parts[0] + "'");
            return null;
        }

        // Unlike the map form, the shorthand's second number is the raw amplifier, so "speed:2"
        // gives amplifier 2 (Speed III); a non-numeric value falls back to 0.
        int level = parts.length > 1 ? parseInt(parts[1], 0) : 0;
        // Shorthand effects are never ambient and always show particles.
        int duration = parts.length > 2 ? parseSeconds(parts[2]) : 600;
        return build(type, level, duration, false, true);
    }

    private static PotionEffect fromMap(Map<?, ?> map) {
        // Aliases are tried in order: type, then effect, then name.
        Object typeRaw = value(map, "type", "effect", "name");
        PotionEffectType type = type(typeRaw == null ? null : typeRaw.toString());
        if (type == null) {
            warn("unknown potion effect '" + typeRaw + "'");
            return null;
        }

        Object levelRaw = value(map, "level");
        Object amplifierRaw = value(map, "amplifier");
        int amplifier;
        if (amplifierRaw != null) {
            // An explicit amplifier wins over level when both are set; non-numeric text gives 0.
            amplifier = parseInt(amplifierRaw.toString(), 0);
        } else {
            // "level" is human: level 1 == amplifier 0.
            amplifier = Math.max(0, parseInt(levelRaw == null ? "1" : levelRaw.toString(), 1) - 1);
        }

        Object durationRaw = value(map, "duration", "seconds");
        // "duration" is tried before "seconds"; "infinite" yields -1 through parseSeconds.
        int duration = durationRaw == null ? 600 : parseSeconds(durationRaw.toString());

        // String.valueOf(null) is "null", so a missing key parses as false; only "true", in any
        // case, turns ambient on.
        boolean ambient = Boolean.parseBoolean(String.valueOf(value(map, "ambient")));
        Object particles = value(map, "particles");
        // A missing key means particles are shown; when the key is present, only "true" keeps
        // them.
        boolean showParticles = particles == null || Boolean.parseBoolean(particles.toString());

        return build(type, amplifier, duration, ambient, showParticles);
    }

    private static PotionEffect build(PotionEffectType type, int amplifier, int seconds,
                                      boolean ambient, boolean particles) {
        // Negative duration means infinite.
        int ticks = seconds < 0 ? -1 : Math.max(1, seconds) * 20;
        // 60 seconds become 1200 ticks, 0 seconds are raised to 1 and give 20 ticks, and any
        // negative value gives -1. The amplifier is floored at 0, and the last argument shows the
        // effect icon.
        return new PotionEffect(type, ticks, Math.max(0, amplifier), ambient, particles, true);
    }

    public static PotionEffectType type(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }

        // "Fire Resistance" becomes "fire_resistance" and then minecraft:fire_resistance; a name
        // containing a colon keeps its own namespace.
        String name = raw.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
        NamespacedKey key = name.indexOf(':') >= 0 ? NamespacedKey.fromString(name)
                : NamespacedKey.minecraft(name);
        // fromString returns null for a malformed namespaced name, and callers report that as an
        // unknown effect.
        if (key == null) {
            return null;
        }

        // A well-formed key with no registered effect also gives null.
        return Registry.EFFECT.get(key);
    }

    private static int parseSeconds(String raw) {
        String value = raw.trim().toLowerCase(Locale.ROOT);
        // These three words give -1, which build turns into an infinite effect. Other negative
        // bare numbers pass through TimeUtil unchanged and are also infinite in build. "none" or
        // "0" give 0, which build raises to one second, and unparseable text gives 600 seconds.
        if (value.equals("infinite") || value.equals("permanent") || value.equals("-1")) {
            return -1;
        }
        // Capped so the duration in ticks (seconds * 20) still fits in an int.
        return (int) Math.min(107_374_182L, TimeUtil.parseSeconds(value, 600L));
    }

    /**
     * Trims first, so " 2 " parses as 2.
     */
    private static int parseInt(String raw, int fallback) {
        try {
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    /**
     * Keys are tried in the order given, and each scans every entry ignoring case, so an earlier
     * key wins even when a later alias appears first in the map.
     */
    private static Object value(Map<?, ?> map, String... keys) {
        for (String key : keys) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (String.valueOf(entry.getKey()).equalsIgnoreCase(key)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Logs only when a plugin instance exists; without one, parsing still works and stays silent.
     */
    private static void warn(String message) {
        LunarKits plugin = LunarKits.getInstance();
        if (plugin != null) {
            plugin.getLogger().warning(message);
        }
    }
}
