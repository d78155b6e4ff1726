/*
 * Tests CooldownManager: the effective cooldown taken from the kit or the default and scaled by
 * permission group multipliers, the bypass check, and how claim marks are stored and written to
 * cooldowns.yml. It also covers how those marks are loaded back. Kit ids are matched without
 * regard to case. A cooldown of zero is removed, and expired entries are dropped on load.
 */
package me.plugins.lunarkits.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.plugins.lunarkits.PluginTestBase;
import me.plugins.lunarkits.models.Kit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class CooldownManagerTest extends PluginTestBase {

    @Test
    void effectiveCooldownUsesTheKitOrDefaultScaledByTheSmallestGroupMultiplier() {
        Player steve = server.join("Steve");
        CooldownManager cooldowns = plugin.getCooldownManager();
        Kit kit = plugin.getKitManager().createEmpty("daily");
        // The new kit has no cooldown of its own, so the default applies, and the text 2m reads as
        // 120 seconds.
        config().set("settings.default-cooldown", "2m");
        assertEquals(120, cooldowns.getEffectiveCooldown(steve, kit));
        kit.setCooldownSeconds(300);
        assertEquals(300, cooldowns.getEffectiveCooldown(steve, kit));

        // An op holds every group permission, so only the ignored rows and the cap keep it at 300.
        steve.setOp(true);
        // The op also holds g.double, whose multiplier of 2 would turn 300 into 600.
        config().set("cooldown-groups", List.of(Map.of("multiplier", 0.01),
                Map.of("permission", "g.text", "multiplier", "0.2"), Map.of("permission", "g.double", "multiplier", 2)));
        assertEquals(300, cooldowns.getEffectiveCooldown(steve, kit));
        config().set("cooldown-groups", List.of(Map.of("permission", "g.half", "multiplier", 0.5),
                Map.of("permission", "g.quarter", "multiplier", 0.25), Map.of("permission", "g.double", "multiplier", 2)));
        // The smallest held multiplier wins: 300 × 0.25 = 75.
        assertEquals(75, cooldowns.getEffectiveCooldown(steve, kit));
        steve.setOp(false);
        server.setPermission(steve, "g.half", true);
        // With only g.half held: 300 × 0.5 = 150.
        assertEquals(150, cooldowns.getEffectiveCooldown(steve, kit));
        config().set("cooldown-groups", List.of(Map.of("permission", "g.half", "multiplier", 0)));
        // A multiplier of 0 leaves no cooldown at all.
        assertEquals(0, cooldowns.getEffectiveCooldown(steve, kit));
    }

    @Test
    void bypassNeedsTheConfiguredPermissionAndAnEmptyOneTurnsItOff() {
        Player steve = server.join("Steve");
        CooldownManager cooldowns = plugin.getCooldownManager();
        // An op holds every undeclared node (the empty one too) but not the bypass, which defaults to false.
        steve.setOp(true);
        assertFalse(cooldowns.canBypass(steve));
        server.setPermission(steve, "lunarkits.cooldown.bypass", true);
        assertTrue(cooldowns.canBypass(steve));
        // An empty permission setting turns bypass off even for a player holding the node.
        config().set("settings.cooldown-bypass-permission", "");
        assertFalse(cooldowns.canBypass(steve));
    }

    @Test
    void marksAndCooldownsAreSavedAndReadBackWhileExpiredOnesAreDropped() {
        UUID id = server.join("Steve").getUniqueId();
        CooldownManager cooldowns = plugin.getCooldownManager();
        // The mark is kept under the lowercase id, which is why the starter check below finds it.
        cooldowns.setPermanent(id, "Starter");
        cooldowns.setCooldown(id, "weekly", 600);
        cooldowns.setCooldown(id, "daily", 3600);
        assertTrue(cooldowns.isPermanentlyClaimed(id, "starter"));
        assertFalse(cooldowns.isPermanentlyClaimed(id, "daily"));
        // Setting a cooldown of 0 removes the entry, so daily is missing from the snapshot.
        cooldowns.setCooldown(id, "daily", 0);
        assertEquals(Set.of("starter", "weekly"), cooldowns.snapshot(id).keySet());

        restart();
        YamlConfiguration file = YamlConfiguration.loadConfiguration(dataFile("cooldowns.yml"));
        // A permanent mark is written as Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, file.getLong("cooldowns." + id + ".starter", 0));
        cooldowns = plugin.getCooldownManager();
        assertTrue(cooldowns.isPermanentlyClaimed(id, "STARTER"));
        assertTrue(cooldowns.getRemainingSeconds(id, "weekly") > 590);

        long now = System.currentTimeMillis();
        // Entries are added to the loaded cooldowns configuration and read by load() without a
        // file write: old expired a second ago and is dropped, and Monthly is kept as monthly.
        plugin.getConfigManager().getCooldowns().set("cooldowns." + id + ".old", now - 1000);
        plugin.getConfigManager().getCooldowns().set("cooldowns." + id + ".Monthly", now + 60_000);
        cooldowns.load();
        assertEquals(Set.of("starter", "weekly", "monthly"), cooldowns.snapshot(id).keySet());
    }
}
