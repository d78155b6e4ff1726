package me.plugins.lunarkits.managers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.plugins.lunarkits.LunarKits;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Owns the on-disk YAML files and keeps an in-memory view of each one.
 *
 * Missing files are written from the bundled resources. The bundled copies
 * are also attached as a defaults layer when loading, so any key missing from
 * an older file falls back to the bundled value.
 */
public class ConfigManager {

    /** The config-version this build ships with. */
    public static final int CONFIG_VERSION = 2;

    private final LunarKits plugin;

    private File configFile;
    private File messagesFile;
    private File kitsFile;
    private File cooldownsFile;

    private FileConfiguration config;
    private FileConfiguration messages;
    private FileConfiguration kits;
    private FileConfiguration cooldowns;

    public ConfigManager(LunarKits plugin) {
        this.plugin = plugin;
        setup();
    }

    private void setup() {
        File folder = plugin.getDataFolder();
        if (!folder.exists() && !folder.mkdirs()) {
            plugin.getLogger().severe("Could not create the plugin data folder at " + folder.getAbsolutePath());
        }

        configFile = new File(folder, "config.yml");
        messagesFile = new File(folder, "messages.yml");
        kitsFile = new File(folder, "kits.yml");
        cooldownsFile = new File(folder, "cooldowns.yml");

        saveDefault("config.yml", configFile);
        saveDefault("messages.yml", messagesFile);
        saveDefault("kits.yml", kitsFile);

        // cooldowns.yml has no bundled resource, so it is created empty here.
        if (!cooldownsFile.exists()) {
            try {
                if (!cooldownsFile.createNewFile()) {
                    plugin.getLogger().warning("cooldowns.yml already existed while creating it.");
                }
            } catch (IOException ex) {
                plugin.getLogger().log(Level.SEVERE, "Could not create cooldowns.yml", ex);
            }
        }

        reload();
    }

    private void saveDefault(String resource, File target) {
        if (target.exists()) {
            return;
        }
        try {
            plugin.saveResource(resource, false);
        } catch (IllegalArgumentException ex) {
            // saveResource throws for missing resources - a miss means the jar itself is broken.
            plugin.getLogger().log(Level.SEVERE, "Bundled resource " + resource + " is missing from the jar", ex);
        }
    }

    /** Re-read every file from disk and re-attach the bundled defaults. */
    public void reload() {
        config = load(configFile, "config.yml");
        messages = load(messagesFile, "messages.yml");
        kits = load(kitsFile, "kits.yml");
        // cooldowns.yml does not bundle a resource, so defaults are skipped.
        cooldowns = load(cooldownsFile, null);

        // Files that predate the version key read as version 1, so they always get the warning
        // below.
        int found = config.getInt("config-version", 1);
        if (found < CONFIG_VERSION) {
            plugin.getLogger().warning("Your config.yml is version " + found + " but this build expects "
                    + CONFIG_VERSION + ". Missing keys fall back to the bundled defaults; rename config.yml"
                    + " and restart to regenerate a fully commented file.");
        }
    }

    /** Loads {@code file} and layers the bundled copy of {@code defaultsResource} underneath, when known. */
    private FileConfiguration load(File file, String defaultsResource) {
        // A missing or unparsable file gives an empty configuration, not an exception, so the
        // getters below never return null after reload.
        FileConfiguration loaded = YamlConfiguration.loadConfiguration(file);

        if (defaultsResource != null) {
            // A null stream means the jar lacks the resource; the file then loads without a
            // defaults layer.
            try (InputStream stream = plugin.getResource(defaultsResource)) {
                if (stream != null) {
                    loaded.setDefaults(YamlConfiguration.loadConfiguration(
                            new InputStreamReader(stream, StandardCharsets.UTF_8)));
                    // Never let the defaults layer write itself back into the file.
                    loaded.options().copyDefaults(false);
                }
            } catch (IOException ex) {
                plugin.getLogger().log(Level.WARNING, "Could not attach defaults for " + defaultsResource, ex);
            }
        }
        return loaded;
    }

    /**
     * Sets one setting in both the live config and on disk, rewriting only the
     * matching line so the comments and layout of the file survive.
     *
     * If the key's line can't be found in the file, the in-memory set still
     * takes effect immediately; only the disk copy is left alone (with a
     * warning), rather than guessing where to insert it.
     */
    public boolean setValueInPlace(String yamlKey, String path, String value) {
        // The in-memory set happens first, so it takes effect even when the disk rewrite below
        // fails or finds no match.
        config.set(path, coerce(value));

        if (!configFile.isFile()) {
            return false;
        }

        // Group 3 needs a non-blank first character, so a key with an empty value or a section
        // header like "settings:" never matches. Group 4 keeps a trailing "# comment" so it can be
        // written back.
        Pattern pattern = Pattern.compile("^(\\s*)(" + Pattern.quote(yamlKey) + "\\s*:\\s*)(\\S.*?)(\\s*(?:#.*)?)$");

        try {
            String content = Files.readString(configFile.toPath(), StandardCharsets.UTF_8);
            // Keeps the file's own line endings; splitting on "\n" alone would leave a stray "\r"
            // on each line of a CRLF file.
            String lineBreak = content.contains("\r\n") ? "\r\n" : "\n";
            // A limit of -1 keeps trailing empty strings, so a final newline is still there after
            // the join.
            String[] lines = content.split(Pattern.quote(lineBreak), -1);

            boolean changed = false;
            for (int i = 0; i < lines.length; i++) {
                Matcher matcher = pattern.matcher(lines[i]);
                if (matcher.matches()) {
                    // Preserve indentation, separator, and any inline comment.
                    lines[i] = matcher.group(1) + matcher.group(2) + value + matcher.group(4);
                    changed = true;
                    // Only the first matching line is rewritten. A key name used again in another
                    // section further down is left alone.
                    break;
                }
            }

            if (!changed) {
                plugin.getLogger().warning("Could not find '" + yamlKey + "' in config.yml; the change is active until"
                        + " the next reload but was not written to disk.");
                return false;
            }

            Files.writeString(configFile.toPath(), String.join(lineBreak, lines), StandardCharsets.UTF_8);
            return true;
        } catch (IOException ex) {
            plugin.getLogger().log(Level.SEVERE, "Could not rewrite config.yml", ex);
            return false;
        }
    }

    /** Keeps longs, doubles, and booleans from the command line from lingering as Strings in the in-memory config. */
    private Object coerce(String value) {
        // Long is tried before double, so "5" becomes 5L and "5.0" becomes 5.0. Any other text
        // keeps its original untrimmed form.
        String trimmed = value.trim();
        if (trimmed.equalsIgnoreCase("true") || trimmed.equalsIgnoreCase("false")) {
            return Boolean.parseBoolean(trimmed.toLowerCase(Locale.ROOT));
        }
        try {
            return Long.parseLong(trimmed);
        } catch (NumberFormatException ignored) {
            // fall through
        }
        try {
            return Double.parseDouble(trimmed);
        } catch (NumberFormatException ignored) {
            return value;
        }
    }

    public void saveKits() {
        save(kits, kitsFile, "kits.yml");
    }

    public void saveCooldowns() {
        save(cooldowns, cooldownsFile, "cooldowns.yml");
    }

    private void save(FileConfiguration configuration, File file, String label) {
        // Guards against saving before setup has assigned the fields.
        if (configuration == null || file == null) {
            return;
        }
        try {
            configuration.save(file);
        } catch (IOException ex) {
            plugin.getLogger().log(Level.SEVERE, "Failed to write " + label, ex);
        }
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public FileConfiguration getMessages() {
        return messages;
    }

    public FileConfiguration getKits() {
        return kits;
    }

    public FileConfiguration getCooldowns() {
        return cooldowns;
    }

    // Aliases of the getters above.
    public FileConfiguration getMainConfig() {
        return config;
    }

    public FileConfiguration getMessagesConfig() {
        return messages;
    }

    public FileConfiguration getKitsConfig() {
        return kits;
    }

    public FileConfiguration getCooldownsConfig() {
        return cooldowns;
    }
}
