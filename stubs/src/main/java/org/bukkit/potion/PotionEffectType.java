// Stand-in for the Paper API (org.bukkit.potion.PotionEffectType): the vanilla effects, looked up by key.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class PotionEffectType {

    private static final Map<NamespacedKey, PotionEffectType> BY_KEY = new LinkedHashMap<>();

    static {
        // Only these keys exist here: Bukkit's constants such as SPEED are absent, and any other
        // key gives null from getByKey.
        for (String name : ("speed slowness haste mining_fatigue strength instant_health instant_damage jump_boost"
                + " nausea regeneration resistance fire_resistance water_breathing invisibility blindness night_vision"
                + " hunger weakness poison wither health_boost absorption saturation glowing levitation luck unluck"
                + " slow_falling conduit_power dolphins_grace bad_omen hero_of_the_village darkness").split(" ")) {
            BY_KEY.put(NamespacedKey.minecraft(name), new PotionEffectType(NamespacedKey.minecraft(name)));
        }
    }

    private final NamespacedKey key;

    private PotionEffectType(NamespacedKey key) {
        this.key = key;
    }

    public NamespacedKey getKey() {
        return key;
    }

    /** The effect type with this key, or null. */
    public static PotionEffectType getByKey(NamespacedKey key) {
        return BY_KEY.get(key);
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
