/*
 * Builds ItemStack objects from configured item entries. parse dispatches on the entry type.
 * fromShorthand and fromMap both resolve the material through Items.material, reject unknown or
 * air materials, and clamp the amount to the stack limit with clampAmount. fromMap also reads
 * optional meta: name, lore, model data, unbreakable, damage, flags and enchantments, matching
 * keys and aliases ignoring case through first. Bad values inside a map are warned about or
 * replaced by fallbacks, and the rest of the item is still built.
 */
package me.plugins.lunarkits.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.plugins.lunarkits.LunarKits;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Turns item entries into real {@link ItemStack}s.
 *
 * Accepted formats:
 *
 *   an ItemStack (cloned)
 *   "DIAMOND_SWORD"
 *   "DIAMOND_SWORD:2"
 *   "DIAMOND_SWORD 2"
 *   { material: DIAMOND_SWORD, amount: 1, name: "...", lore: [...] }
 *
 * Problems are warned to console with the given context attached. A single
 * bad entry yields {@code null} and does not stop the caller from parsing
 * the rest.
 */
public final class ItemParser {

    private ItemParser() {
    }

    /**
     * Parses a single entry. Returns {@code null} when the entry cannot be
     * converted (already warned about).
     */
    public static ItemStack parse(Object raw, String context) {
        if (raw == null) {
            return null;
        }

        if (raw instanceof ItemStack stack) {
            // Air stacks count as empty and give null without a warning; other stacks are cloned,
            // so edits to the result do not touch the stack passed in.
            return stack.getType().isAir() ? null : stack.clone();
        }

        if (raw instanceof String text) {
            return fromShorthand(text, context);
        }

        if (raw instanceof ConfigurationSection section) {
            // A section is flattened to its top-level values and handled by the map branch; nested
            // sections stay as section objects.
            raw = section.getValues(false);
        }
        if (raw instanceof Map<?, ?> map) {
            return fromMap(map, context);
        }

        // Numbers, lists and other types end here with a warning that names the class.
        warn(context, "unsupported entry of type " + raw.getClass().getSimpleName());
        return null;
    }

    private static ItemStack fromShorthand(String text, String context) {
        String value = text.trim();
        if (value.isEmpty()) {
            return null;
        }

        String materialName = value;
        int amount = 1;

        // A colon is preferred over a space: "STONE:16" and "STONE 16" both give 16 stone.
        int split = value.indexOf(':');
        if (split < 0) {
            split = value.indexOf(' ');
        }

        // A separator at index 0, as in ":5", leaves the whole text as the material name.
        if (split > 0) {
            materialName = value.substring(0, split).trim();
            try {
                amount = Integer.parseInt(value.substring(split + 1).trim());
            } catch (NumberFormatException exception) {
                // A bad amount is warned about, but the item is still built with amount 1.
                warn(context, "'" + value + "' has a non-numeric amount");
            }
        }

        Material material = Items.material(materialName, null);
        // Air is treated as unknown, so an air stack is never returned.
        if (material == null || material.isAir()) {
            warn(context, "unknown material '" + materialName + "'");
            return null;
        }

        // "DIAMOND_SWORD:5" gives one sword because swords stack to 1, and "STONE:0" gives one
        // stone.
        return new ItemStack(material, clampAmount(amount, material));
    }

    private static ItemStack fromMap(Map<?, ?> map, String context) {
        // Aliases are tried in order: material, then type, then item.
        Object materialRaw = first(map, "material", "type", "item");
        Material material = Items.material(materialRaw == null ? null : materialRaw.toString(), null);
        if (material == null || material.isAir()) {
            warn(context, "unknown material '" + materialRaw + "'");
            return null;
        }

        int amount = intValue(first(map, "amount", "count"), 1);
        ItemStack stack = new ItemStack(material, clampAmount(amount, material));
        ItemMeta meta = stack.getItemMeta();
        // When there is no meta, the plain stack is returned and all meta keys are ignored.
        if (meta == null) {
            return stack;
        }

        Object name = first(map, "name", "display-name");
        if (name != null) {
            meta.displayName(Text.item(name.toString()));
        }

        Object lore = first(map, "lore", "description");
        // Lore must be a list, so a single string is ignored; each entry goes through
        // String.valueOf, so numeric lines keep their text.
        if (lore instanceof List<?> list) {
            List<String> lines = new ArrayList<>();
            for (Object line : list) {
                lines.add(String.valueOf(line));
            }
            meta.lore(Text.itemLore(lines));
        }

        Object modelData = first(map, "custom-model-data", "model-data");
        if (modelData != null) {
            // Non-numeric model data sets 0 rather than being skipped.
            meta.setCustomModelData(intValue(modelData, 0));
        }

        Object unbreakable = first(map, "unbreakable");
        if (unbreakable != null) {
            // Any value other than "true", in any case, sets unbreakable to false.
            meta.setUnbreakable(Boolean.parseBoolean(unbreakable.toString()));
        }

        Object damage = first(map, "damage", "durability-used");
        // Damage applies only to meta that supports it, and negative values are raised to 0.
        if (damage != null && meta instanceof Damageable damageable) {
            damageable.setDamage(Math.max(0, intValue(damage, 0)));
        }

        Object flags = first(map, "flags", "item-flags");
        if (flags instanceof List<?> flagList) {
            for (Object flag : flagList) {
                try {
                    // Each flag is uppercased and matched to an ItemFlag constant, so
                    // hide_enchants works; an unknown flag is warned about and skipped, and the
                    // remaining flags still apply.
                    meta.addItemFlags(ItemFlag.valueOf(String.valueOf(flag).toUpperCase(Locale.ROOT)));
                } catch (IllegalArgumentException exception) {
                    warn(context, "unknown item flag '" + flag + "'");
                }
            }
        }

        Object enchantments = first(map, "enchantments", "enchants");
        if (enchantments instanceof ConfigurationSection section) {
            // A nested section becomes a plain map here, so enchantments can be given in either
            // form.
            enchantments = section.getValues(false);
        }
        if (enchantments instanceof Map<?, ?> enchantMap) {
            enchantMap.forEach((key, level) -> {
                Enchantment enchantment = enchantment(String.valueOf(key));
                if (enchantment == null) {
                    warn(context, "unknown enchantment '" + key + "'");
                    return;
                }
                // A level below 1 or an unreadable level becomes 1; the true argument lifts the
                // vanilla level cap, so sharpness: 10 is kept.
                meta.addEnchant(enchantment, Math.max(1, intValue(level, 1)), true);
            });
        }

        // getItemMeta hands out a copy, so the edits above reach the stack only when written back
        // here.
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * Looks an enchantment up by its registry key; bare names use the
     * minecraft namespace. Returns {@code null} when unknown.
     */
    public static Enchantment enchantment(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }

        // "Fire Aspect" becomes fire_aspect and then minecraft:fire_aspect; a name containing a
        // colon keeps its own namespace.
        String name = raw.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
        NamespacedKey key = name.indexOf(':') >= 0 ? NamespacedKey.fromString(name)
                : NamespacedKey.minecraft(name);
        // fromString returns null for a malformed key.
        if (key == null) {
            return null;
        }

        return Registry.ENCHANTMENT.get(key);
    }

    /**
     * Keys are tried in argument order, each scanning every entry ignoring case, so "material"
     * wins over "type" when both are present.
     */
    private static Object first(Map<?, ?> map, String... keys) {
        for (String key : keys) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (String.valueOf(entry.getKey()).equalsIgnoreCase(key)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    private static int intValue(Object raw, int fallback) {
        if (raw instanceof Number number) {
            // Numbers are truncated, so 2.9 gives 2; text must be a whole integer, and "2.5" gives
            // the fallback.
            return number.intValue();
        }

        if (raw == null) {
            return fallback;
        }

        try {
            return Integer.parseInt(raw.toString().trim());
        } catch (NumberFormatException exception) {
            return fallback;
        }
    }

    /**
     * Keeps the amount between 1 and the material's maximum stack size.
     */
    private static int clampAmount(int amount, Material material) {
        // 100 stone gives 64 and -3 gives 1; the inner max guards against a maximum stack size
        // below 1.
        return Math.max(1, Math.min(amount, Math.max(1, material.getMaxStackSize())));
    }

    private static void warn(String context, String message) {
        LunarKits plugin = LunarKits.getInstance();
        if (plugin != null) {
            // Each warning starts with the context string the caller passed, followed by a colon.
            plugin.getLogger().warning(context + ": " + message);
        }
    }
}
