/*
 * Checks that EffectParser.parse turns a shorthand string or a map into a PotionEffect with the
 * expected type key, amplifier and duration in ticks. It also checks that an unknown effect, or an
 * input that is neither a string nor a map, gives null. Each case runs through parse and is
 * compared with assertEffect.
 */
package me.plugins.lunarkits.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.bukkit.potion.PotionEffect;
import org.junit.jupiter.api.Test;

class EffectParserTest {

    /**
     * Compares by the effect type's namespaced key string, so callers pass bare type names without
     * the minecraft: prefix.
     */
    private static void assertEffect(String type, int amplifier, int ticks, PotionEffect effect) {
        assertEquals("minecraft:" + type, effect.getType().getKey().toString());
        assertEquals(amplifier, effect.getAmplifier());
        assertEquals(ticks, effect.getDuration());
    }

    @Test
    void shorthandForms() {
        PotionEffect speed = EffectParser.parse("speed:1:60");
        // 60 seconds become 1200 ticks at 20 ticks a second; a spec with no duration, such as
        // strength:2, is expected to last 12000 ticks.
        assertEffect("speed", 1, 1200, speed);
        assertFalse(speed.isAmbient());
        assertTrue(speed.hasParticles());
        assertTrue(speed.hasIcon());
        assertEffect("strength", 2, 12000, EffectParser.parse("strength:2"));
        // A space in the name is expected to match the underscored key fire_resistance, and
        // upper-case NIGHT_VISION to match night_vision; infinite maps to a duration of -1.
        assertEffect("fire_resistance", 0, 12000, EffectParser.parse("fire resistance"));
        assertEffect("night_vision", 0, -1, EffectParser.parse("NIGHT_VISION:0:infinite"));
        // An unreadable amplifier falls back to 0 and 2m means 120 seconds, so 2400 ticks; a
        // negative amplifier, as in speed:-2, is raised to 0.
        assertEffect("haste", 0, 2400, EffectParser.parse("haste:x:2m"));
        assertEffect("speed", 0, 12000, EffectParser.parse("speed:-2"));
        assertNull(EffectParser.parse("flying:1"));
        assertNull(EffectParser.parse(":"));
        assertNull(EffectParser.parse(5));
    }

    @Test
    void mapFormReadsLevelAmplifierDurationAndFlags() {
        PotionEffect regen = EffectParser.parse(Map.of("type", "regeneration", "level", 3, "duration", 30));
        // level counts from 1, so level 3 becomes amplifier 2, and 30 seconds become 600 ticks.
        assertEffect("regeneration", 2, 600, regen);
        assertFalse(regen.isAmbient());
        assertTrue(regen.hasParticles());
        // An explicit amplifier wins over level: level 2 alone would give 1, but the result is 4.
        assertEffect("speed", 4, 12000, EffectParser.parse(Map.of("effect", "speed", "level", 2, "amplifier", 4)));
        // The type may also come from the effect or name key, level 0 still gives amplifier 0,
        // permanent gives -1 ticks, and the ambient and particles flags are read from the map.
        PotionEffect jump = EffectParser.parse(Map.of("name", "jump boost", "level", 0, "duration", "permanent",
                "ambient", true, "particles", false));
        assertEffect("jump_boost", 0, -1, jump);
        assertTrue(jump.isAmbient());
        assertFalse(jump.hasParticles());
        assertNull(EffectParser.parse(Map.of("type", "nope", "level", 2)));
    }
}
