package me.plugins.lunarkits.utils;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/** Material lookup and a small builder for menu items. */
public final class Items {

    private Items() {
    }

    /**
     * Finds a material by name in any case, with or without a {@code minecraft:} prefix.
     * Null, blank and unknown names give the fallback.
     */
    public static Material material(String name, Material fallback) {
        if (name == null || name.isBlank()) {
            return fallback;
        }
        // Names are trimmed and upper-cased with Locale.ROOT, so " diamond " and "Diamond" match
        // DIAMOND. Locale.ROOT avoids case rules that vary by locale.
        String key = name.trim().toUpperCase(Locale.ROOT);
        // The prefix is checked after upper-casing, so "Minecraft:" and "minecraft:" are both
        // stripped.
        if (key.startsWith("MINECRAFT:")) {
            key = key.substring("MINECRAFT:".length());
        }
        try {
            // valueOf throws IllegalArgumentException for a name with no matching constant; that
            // case gives the fallback.
            return Material.valueOf(key);
        } catch (IllegalArgumentException ex) {
            return fallback;
        }
    }

    public static Builder of(Material material) {
        return new Builder(material);
    }

    /** Builds one item; every text is MiniMessage without the default italics. */
    public static final class Builder {

        private final ItemStack stack;
        private final ItemMeta meta;

        private Builder(Material material) {
            stack = new ItemStack(material);
            // getItemMeta returns a copy of the meta, so changes only reach the stack when build
            // writes it back. For air it returns null.
            meta = stack.getItemMeta();
        }

        public Builder name(String name) {
            return edit(meta -> meta.displayName(Text.item(name)));
        }

        public Builder lore(List<String> lore) {
            return edit(meta -> meta.lore(Text.itemLore(lore)));
        }

        /** Null leaves the custom model data unset. */
        public Builder modelData(Integer modelData) {
            return modelData == null ? this : edit(meta -> meta.setCustomModelData(modelData));
        }

        /** Shows the enchantment glint when true. */
        public Builder glow(boolean glow) {
            // Passing false leaves the item's glint as it is rather than turning it off.
            return glow ? edit(meta -> meta.setEnchantmentGlintOverride(true)) : this;
        }

        public Builder hideAttributes() {
            return edit(meta -> meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES));
        }

        /** Stores a string in the item's persistent data. */
        public Builder tag(NamespacedKey key, String value) {
            return edit(meta -> meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, value));
        }

        /**
         * The meta is written back here, so each builder call before this point takes effect.
         */
        public ItemStack build() {
            if (meta != null) {
                stack.setItemMeta(meta);
            }
            return stack;
        }

        // Air has no meta, so there is nothing to name or tag.
        private Builder edit(Consumer<ItemMeta> change) {
            if (meta != null) {
                change.accept(meta);
            }
            return this;
        }
    }
}
