/*
 * Checks that reload, save and a full restart carry kits and cooldowns through the data files, and
 * that the PlaceholderAPI placeholders report kits, cooldowns and prices. Tests edit the files as
 * raw text and run admin commands as the console through run(null, ...). They then compare player
 * messages or the YAML read back from disk.
 */
package me.plugins.lunarkits;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Reload, save and restart, and the PlaceholderAPI placeholders. */
class IntegrationTest extends PluginTestBase {

    /**
     * Plain text replacement, so the YAML is never parsed. When the target text is absent, the
     * file stays the same and the test checks the old values.
     */
    private void edit(String file, String from, String to) throws Exception {
        Path path = dataFile(file).toPath();
        Files.writeString(path, Files.readString(path).replace(from, to));
    }

    @Test
    void reloadReadsEditedFiles() throws Exception {
        Player steve = join("Steve");
        edit("kits.yml", "<green>Starter", "<green>Beginner");
        edit("messages.yml", "<green>You claimed", "<green>You got");
        // Five rows become three, which is why the /kits menu below has 27 slots.
        edit("config.yml", "rows: 5", "rows: 3");
        run(null, "lunarkits reload");
        // The reload reply gives the kit count and the elapsed milliseconds.
        assertTrue(console().get(0).matches("\\[LunarKits] Reloaded 3 kit\\(s\\) in \\d+ ms\\."));

        run(steve, "/kit starter");
        assertEquals("[LunarKits] You got Beginner.", seen(steve).get(0));
        run(steve, "/kits");
        assertEquals(27, top(steve).getSize());
    }

    @Test
    void reloadKeepsRunningCooldowns() {
        Player steve = join("Steve");
        // Starter gets a timed cooldown and welcome is one-time; both still block after the
        // reload, so reloading keeps the cooldowns held in memory.
        run(steve, "/kit starter");
        run(steve, "/kit welcome");
        steve.clearReceived();
        run(null, "lunarkits reload");
        run(steve, "/kit starter");
        run(steve, "/kit welcome");
        List<String> lines = seen(steve);
        assertTrue(lines.get(0).startsWith("[LunarKits] You can claim Starter again in "), "after reload: " + lines);
        assertTrue(lines.contains("[LunarKits] You have already claimed Welcome Gift; it can only be claimed once."));
    }

    @Test
    void saveWritesKitsAndCooldowns() {
        Player steve = join("Steve");
        run(steve, "/kit starter");
        // The price changes only in memory; the save command is what writes 99 to kits.yml.
        plugin.getKitManager().getKit("warrior").setPrice(99);
        run(null, "lunarkits save");
        assertEquals(List.of("[LunarKits] Kits and cooldowns saved."), console());
        assertEquals(99, yml("kits.yml").getDouble("kits.warrior.price", 0));
        long expiry = yml("cooldowns.yml").getLong("cooldowns." + steve.getUniqueId() + ".starter", 0);
        // Expiry is stored as epoch milliseconds; more than 3500 s ahead matches the one-hour
        // starter cooldown that the placeholder test reads as 1h.
        assertTrue(expiry > System.currentTimeMillis() + 3500_000, "expiry " + expiry);
    }

    @Test
    void kitsAndCooldownsSurviveARestart() {
        Player steve = join("Steve");
        run(steve, "/kit starter");
        run(steve, "/kit welcome");
        // The new kit gives three XP levels and needs no permission, so Steve can claim it once
        // the server is back.
        run(null, "lunarkits createempty extra");
        run(null, "lunarkits set extra xp-levels 3");
        run(null, "lunarkits set extra require-permission false");

        // The server stops and the plugin loads again in the same folder, so only what was written
        // to disk carries over.
        restart();
        steve = join("Steve");
        run(steve, "/kit starter");
        run(steve, "/kit welcome");
        run(steve, "/kit extra");
        List<String> lines = seen(steve);
        assertTrue(lines.get(0).startsWith("[LunarKits] You can claim Starter again in "), lines.get(0));
        assertTrue(lines.contains("[LunarKits] You have already claimed Welcome Gift; it can only be claimed once."));
        assertTrue(lines.contains("[LunarKits] You claimed extra."));
        assertEquals(3, steve.getLevel());
    }

    @Test
    void placeholdersReportKitsCooldownsAndPrices() {
        Player steve = join("Steve");
        String line = "%lunarkits_total% %lunarkits_unlocked% %lunarkits_available% %lunarkits_ready_starter%"
                + " %lunarkits_has_warrior% %lunarkits_cooldown_starter% %lunarkits_max_cooldown_warrior%"
                + " %lunarkits_price_warrior% %lunarkits_items_starter%";
        // 3 kits, 2 unlocked and 2 available while warrior needs a permission, starter ready,
        // warrior not held, Ready, a one-day warrior cooldown, the price to two decimals, and 1 +
        // 1 + 16 + 32 + 1 = 51 starter items.
        assertEquals("3 2 2 yes no Ready 1d 250.00 51", PlaceholderAPI.setPlaceholders(steve, line));
        assertTrue(PlaceholderAPI.setPlaceholders(steve, "%lunarkits_name_warrior%").contains("Warrior"));
        // A placeholder for an unknown kit gives an empty value, while an unknown placeholder name
        // is left as written.
        assertEquals("[] %lunarkits_bogus%", PlaceholderAPI.setPlaceholders(steve, "[%lunarkits_ready_nothing%] %lunarkits_bogus%"));

        run(steve, "/kit starter");
        server.setPermission(steve, "lunarkits.kit.warrior", true);
        server.setPermission(steve, "lunarkits.cooldown.vip", true);
        // Claiming starter and gaining the warrior permission give 3 unlocked, still 2 available
        // with starter on cooldown, starter not ready and warrior held; the 12 characters cover
        // those five values.
        assertEquals("3 3 2 no yes", PlaceholderAPI.setPlaceholders(steve, line).substring(0, 12));
        // Exactly 1h, or 59m and seconds if a second has passed since the claim.
        assertTrue(PlaceholderAPI.setPlaceholders(steve, "%lunarkits_cooldown_starter%").matches("1h|59m \\d+s"));
        long raw = Long.parseLong(PlaceholderAPI.setPlaceholders(steve, "%lunarkits_cooldown_raw_starter%"));
        assertTrue(raw > 3500 && raw <= 3600, "raw " + raw);
        // Holding the vip cooldown permission halves the warrior's one-day maximum to 12h.
        assertEquals("12h", PlaceholderAPI.setPlaceholders(steve, "%lunarkits_max_cooldown_warrior%"));
    }
}
