// Stand-in for the Paper API (org.bukkit.enchantments.Enchantment): the vanilla enchantments, looked up by key.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class Enchantment {

    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();

    static {
        // Only these fixed keys resolve in getByKey, whereas Paper looks keys up in its
        // enchantment registry, which can also hold data-pack enchantments.
        for (String name : ("protection fire_protection feather_falling blast_protection projectile_protection"
                + " respiration aqua_affinity thorns depth_strider frost_walker sharpness smite bane_of_arthropods"
                + " knockback fire_aspect looting sweeping_edge efficiency silk_touch unbreaking fortune power punch"
                + " flame infinity luck_of_the_sea lure loyalty impaling riptide channeling multishot quick_charge"
                + " piercing mending vanishing_curse binding_curse soul_speed swift_sneak").split(" ")) {
            BY_KEY.put(NamespacedKey.minecraft(name), new Enchantment(NamespacedKey.minecraft(name)));
        }
    }

    private final NamespacedKey key;

    private Enchantment(NamespacedKey key) {
        this.key = key;
    }

    public NamespacedKey getKey() {
        return key;
    }

    /** The enchantment with this key, or null. */
    public static Enchantment getByKey(NamespacedKey key) {
        return BY_KEY.get(key);
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
