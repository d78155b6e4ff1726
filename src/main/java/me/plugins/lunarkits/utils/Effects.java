/*
 * Plays a named feedback bundle for one player from the config section effects.<name>. The bundle
 * can hold a sound, a particle burst, a title with subtitle and an action bar, each optional. play
 * reads the settings and hands sound and particle names to playSound and spawnParticle, which
 * resolve the names themselves. Title and action bar text goes through render. A missing section
 * or enabled: false skips the whole bundle.
 */
package me.plugins.lunarkits.utils;

import java.time.Duration;
import java.util.Locale;

import me.plugins.lunarkits.LunarKits;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Configurable feedback: sound, particle, title and action bar, read from
 * the effects section of the config.
 *
 * Failures in sounds or particles are only logged at debug level.
 */
public final class Effects {

    private Effects() {
    }

    public static void play(Player player, String name, Object... placeholders) {
        LunarKits plugin = LunarKits.getInstance();
        ConfigurationSection effect = plugin.getConfigManager().getConfig()
                .getConfigurationSection("effects." + name);
        if (effect == null) {
            return;
        }

        // enabled defaults to true, so a section without that key still plays.
        if (!effect.getBoolean("enabled", true)) {
            return;
        }

        // Volume and pitch default to 1.0; a missing sound key passes null, which playSound
        // ignores.
        playSound(player,
                effect.getString("sound"),
                (float) effect.getDouble("volume", 1.0),
                (float) effect.getDouble("pitch", 1.0));

        // Defaults to 25 particles spread 0.6 blocks on each axis; a missing particle key means no
        // particles.
        spawnParticle(player,
                effect.getString("particle"),
                effect.getInt("particle-count", 25),
                effect.getDouble("particle-spread", 0.6));

        String title = effect.getString("title", "");
        String subtitle = effect.getString("subtitle", "");
        // Either line having text is enough to send the title.
        if (!title.isEmpty() || !subtitle.isEmpty()) {
            // Timings are configured in milliseconds, with defaults of 200 fade in, 1600 stay and
            // 400 fade out.
            Title.Times times = Title.Times.times(
                    Duration.ofMillis(effect.getLong("fade-in", 200)),
                    Duration.ofMillis(effect.getLong("stay", 1600)),
                    Duration.ofMillis(effect.getLong("fade-out", 400)));

            player.showTitle(Title.title(
                    render(player, title, placeholders),
                    render(player, subtitle, placeholders),
                    times));
        }

        String actionBar = effect.getString("action-bar", "");
        if (!actionBar.isEmpty()) {
            player.sendActionBar(render(player, actionBar, placeholders));
        }
    }

    private static Component render(Player player, String input, Object... placeholders) {
        // The call's placeholders are filled first, then PlaceholderAPI runs for this player, then
        // the result is parsed into a component.
        return Text.parse(PapiHook.apply(player, Text.fill(input, placeholders)));
    }

    public static void playSound(Player player, String raw, float volume, float pitch) {
        String key = toSoundKey(raw);
        if (key == null) {
            return;
        }

        try {
            // Plays by string key, so any namespaced key, not only built-in Sound constants, can
            // be used; failures are logged at debug level instead of propagating.
            player.playSound(player.getLocation(), key, volume, pitch);
        } catch (Exception exception) {
            LunarKits.getInstance().debug("Unknown sound '" + raw + "' (resolved to '" + key + "')");
        }
    }

    /**
     * Normalises a configured sound name to lower case for {@link Player#playSound}.
     * Names without a dot or namespace are looked up as sounds; unknown ones have their
     * underscores turned into dots.
     * Returns {@code null} for empty input or "none".
     */
    public static String toSoundKey(String raw) {
        if (raw == null) {
            return null;
        }

        String trimmed = raw.trim();
        if (trimmed.isEmpty() || trimmed.equalsIgnoreCase("none")) {
            return null;
        }

        String lower = trimmed.toLowerCase(Locale.ROOT);
        // Names already holding a dot or colon are only lowercased, so "BLOCK.NOTE_BLOCK.PLING"
        // gives "block.note_block.pling".
        if (lower.indexOf('.') >= 0 || lower.indexOf(':') >= 0) {
            return lower;
        }

        try {
            // Enum-style names map to their registry key path; ENTITY_PLAYER_LEVELUP gives
            // "entity.player.levelup".
            return Sound.valueOf(trimmed.toUpperCase(Locale.ROOT)).getKey().getKey();
        } catch (IllegalArgumentException exception) {
            // A name that is not a Sound constant becomes "my.custom.sound" when given as
            // "my_custom_sound".
            return lower.replace('_', '.');
        }
    }

    public static void spawnParticle(Player player, String raw, int count, double spread) {
        // Blank input and "none" are skipped silently, without a debug message.
        if (raw == null || raw.isBlank() || raw.equalsIgnoreCase("none")) {
            return;
        }

        Particle particle;
        try {
            // Particle names are matched to Particle constants ignoring case; an unknown name is
            // logged at debug level and nothing spawns.
            particle = Particle.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            LunarKits.getInstance().debug("Unknown particle '" + raw + "'");
            return;
        }

        try {
            // Spawns one block above the player's feet, in the world, with at least one particle,
            // the spread used as the offset on all three axes, and 0.02 as the extra value.
            Location origin = player.getLocation().add(0, 1.0, 0);
            player.getWorld().spawnParticle(particle, origin, Math.max(1, count),
                    spread, spread, spread, 0.02);
        } catch (Exception exception) {
            // Some particles require extra data; those are skipped.
            LunarKits.getInstance().debug("Particle '" + raw + "' requires extra data and was skipped.");
        }
    }
}
