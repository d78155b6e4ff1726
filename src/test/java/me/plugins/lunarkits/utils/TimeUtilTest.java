/*
 * Checks TimeUtil.parseSeconds, which reads numbers and unit strings into seconds and returns the
 * given fallback for bad input. It also checks TimeUtil.format and formatMillis, which print at
 * most the two largest units.
 */
package me.plugins.lunarkits.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TimeUtilTest {

    @Test
    void parsesNumbersUnitsAndFallsBack() {
        assertEquals(90, TimeUtil.parseSeconds("90", 5));
        // A decimal is truncated, so 12.9 gives 12.
        assertEquals(12, TimeUtil.parseSeconds(12.9, 5));
        assertEquals(9000, TimeUtil.parseSeconds("2h30m", 5));
        assertEquals(86400 + 4 * 3600, TimeUtil.parseSeconds("1d 4h", 5));
        // Units ignore case, and a trailing bare number counts as seconds: 1W10 is 604800 + 10.
        assertEquals(7 * 86400 + 10, TimeUtil.parseSeconds("1W10", 5));
        // never gives 0, not the fallback, while 5mm, 3x, blank text and null all give the
        // fallback 5.
        assertEquals(0, TimeUtil.parseSeconds("never", 5));
        assertEquals(5, TimeUtil.parseSeconds("5mm", 5));
        assertEquals(5, TimeUtil.parseSeconds("3x", 5));
        assertEquals(5, TimeUtil.parseSeconds(" ", 5));
        assertEquals(5, TimeUtil.parseSeconds(null, 5));
    }

    @Test
    void formatsTheTwoLargestUnitsAndRoundsMillisUp() {
        // 93784 seconds is 1d 2h 3m 4s, and only 1d 2h is kept; for 3601, the zero minutes are
        // skipped, giving 1h 1s.
        assertEquals("1d 2h", TimeUtil.format(93784));
        assertEquals("1h 1s", TimeUtil.format(3601));
        assertEquals("9s", TimeUtil.format(9));
        assertEquals("0s", TimeUtil.format(-4));
        // Milliseconds round up to whole seconds, so 1500 ms gives 2s and 1 ms gives 1s.
        assertEquals("2s", TimeUtil.formatMillis(1500));
        assertEquals("1s", TimeUtil.formatMillis(1));
    }
}
