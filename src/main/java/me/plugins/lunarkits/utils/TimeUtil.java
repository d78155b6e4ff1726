package me.plugins.lunarkits.utils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Duration parsing and formatting.
 *
 * Accepts bare seconds and durations like "30m", "2h30m" or "1d 4h".
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * Formats seconds into the two most significant units, e.g. "1d 4h",
     * "2h 30m", "5m 12s", "9s".
     */
    public static String format(long totalSeconds) {
        // Zero and negative durations both format as "0s".
        if (totalSeconds <= 0) {
            return "0s";
        }

        // Example: 93784 gives 1d 2h 3m 4s, printed as "1d 2h". Zero units are skipped and not
        // counted, so 3601 prints "1h 1s".
        long days = totalSeconds / 86400;
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        StringBuilder out = new StringBuilder();
        int units = 0;

        if (days > 0) {
            out.append(days).append("d ");
            units++;
        }

        if (hours > 0 && units < 2) {
            out.append(hours).append("h ");
            units++;
        }

        if (minutes > 0 && units < 2) {
            out.append(minutes).append("m ");
            units++;
        }

        if (seconds > 0 && units < 2) {
            out.append(seconds).append("s");
        }

        String result = out.toString().trim();
        return result.isEmpty() ? "0s" : result;
    }

    public static String formatMillis(long millis) {
        // Rounds up to whole seconds: 1500 ms gives "2s", 1 ms gives "1s" and 0 gives "0s".
        return format((millis + 999) / 1000);
    }

    /**
     * Parses human readable durations into seconds.
     *
     * Supported: "90" (bare seconds), "30s", "5m", "2h", "1d", "1w", and
     * combinations like "1d 4h", "2h30m", "1h 30m 10s". "none", "never" and
     * "0" give 0; unparseable input gives the fallback.
     */
    public static long parseSeconds(Object raw, long fallback) {
        if (raw == null) {
            return fallback;
        }

        if (raw instanceof Number number) {
            // Numbers are taken as-is, so doubles are truncated and negatives are kept.
            return number.longValue();
        }

        // Spaces are removed first, so "1d 4h" parses the same as "1d4h".
        String input = raw.toString().trim().toLowerCase(Locale.ROOT).replace(" ", "");
        if (input.isEmpty()) {
            return fallback;
        }

        if (input.equals("none") || input.equals("never") || input.equals("0")) {
            return 0;
        }

        try {
            // Bare number: treat as seconds.
            return Long.parseLong(input);
        } catch (NumberFormatException ignored) {
            // Fall through to the unit parser.
        }

        long total = 0;
        long buffer = 0;
        boolean sawDigit = false;

        // Example: "2h30m" gives 7200 + 1800 = 9000. "m" is minutes, and "w" is 7 days.
        for (char c : input.toCharArray()) {
            if (Character.isDigit(c)) {
                buffer = buffer * 10 + (c - '0');
                sawDigit = true;
                continue;
            }

            // A unit letter without digits before it, as in "h" or "5mm", rejects the whole input.
            if (!sawDigit) {
                return fallback;
            }

            long multiplier;
            switch (c) {
                case 's' -> multiplier = TimeUnit.SECONDS.toSeconds(1);
                case 'm' -> multiplier = TimeUnit.MINUTES.toSeconds(1);
                case 'h' -> multiplier = TimeUnit.HOURS.toSeconds(1);
                case 'd' -> multiplier = TimeUnit.DAYS.toSeconds(1);
                case 'w' -> multiplier = TimeUnit.DAYS.toSeconds(7);
                default -> {
                    return fallback;
                }
            }

            total += buffer * multiplier;
            buffer = 0;
            sawDigit = false;
        }

        // A trailing bare number is seconds.
        if (sawDigit) {
            total += buffer;
        }

        return total;
    }
}
