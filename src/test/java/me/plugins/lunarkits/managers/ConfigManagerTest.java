/*
 * Checks ConfigManager.setValueInPlace, which edits one key's line of config.yml as text and also
 * sets the parsed value in the live configuration, even when the file has no line for the key.
 */
package me.plugins.lunarkits.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import me.plugins.lunarkits.PluginTestBase;
import org.junit.jupiter.api.Test;

class ConfigManagerTest extends PluginTestBase {

    /**
     * The key enabled appears under both economy and first-join, and default-cooldown has a
     * trailing comment, so the tests show which line is rewritten and what is kept.
     */
    private static final String FILE = """
            settings:
              default-cooldown: 10   # seconds
              debug: false
            economy:
              enabled: true
            first-join:
              enabled: true
            """;

    @Test
    void setValueInPlaceRewritesOnlyTheFirstMatchingLine() throws Exception {
        Path path = dataFile("config.yml").toPath();
        Files.writeString(path, FILE);
        ConfigManager manager = plugin.getConfigManager();

        // Arguments are the bare key, the full path and the new value as text; true means a line
        // was rewritten.
        assertTrue(manager.setValueInPlace("default-cooldown", "settings.default-cooldown", "45"));
        assertTrue(manager.setValueInPlace("enabled", "economy.enabled", "FALSE"));
        assertTrue(manager.setValueInPlace("debug", "settings.debug", "2.5"));
        // Only the value text changes: the comment after 45 stays, and only the first enabled
        // line, the economy one, is touched.
        assertEquals(FILE.replace("10   #", "45   #").replaceFirst("enabled: true", "enabled: FALSE")
                .replace("debug: false", "debug: 2.5"), Files.readString(path));
        // The live values are typed: "45" becomes a Long, "FALSE" becomes false, "2.5" becomes a
        // Double.
        assertEquals(45L, config().get("settings.default-cooldown"));
        assertEquals(false, config().get("economy.enabled"));
        assertEquals(2.5, config().get("settings.debug"));
    }

    @Test
    void aMissingKeyChangesOnlyTheLiveConfig() throws Exception {
        Path path = dataFile("config.yml").toPath();
        Files.writeString(path, FILE);
        // With no line for the key it returns false and leaves the file unchanged, yet still sets
        // the live value.
        assertFalse(plugin.getConfigManager().setValueInPlace("auto-save-interval", "settings.auto-save-interval", "60"));
        assertEquals(FILE, Files.readString(path));
        assertEquals(60L, config().get("settings.auto-save-interval"));
    }
}
