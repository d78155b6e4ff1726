// Stand-in for the Paper API (org.bukkit.Registry): only the registries and member LunarKits calls.
package org.bukkit;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.potion.PotionEffectType;

/** Looks game objects up by key. */
@FunctionalInterface
public interface Registry<T> {

    Registry<PotionEffectType> EFFECT = PotionEffectType::getByKey;
    Registry<Enchantment> ENCHANTMENT = Enchantment::getByKey;

    /** The entry with this key, or null. */
    T get(NamespacedKey key);
}
