// Stand-in for the Paper API (org.bukkit.inventory.ItemStack): only the members LunarKits and the stand-in call,
// plus its (de)serialization.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/** A stack of one material; every stack but air carries a meta. */
public class ItemStack implements Cloneable, ConfigurationSerializable {

    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = Objects.requireNonNull(type, "type");
        this.amount = amount;
        this.meta = newMeta();
    }

    private ItemMeta newMeta() {
        return type.isAir() ? null : type.getMaxDurability() > 0 ? new ItemMeta.Durable() : new ItemMeta();
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** A copy of the meta (null for air); edits reach the stack through setItemMeta. */
    public ItemMeta getItemMeta() {
        return meta == null ? null : meta.clone();
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.equals(newMeta());
    }

    public boolean setItemMeta(ItemMeta newMeta) {
        if (type.isAir()) {
            return false;
        }
        // The meta is stored as given, with no conversion to the material's meta kind; Bukkit
        // passes it through the item factory's asMetaFor, so there a plain ItemMeta set on a
        // durable item still becomes that item's own meta type.
        meta = newMeta == null ? newMeta() : newMeta.clone();
        return true;
    }

    /** Same material and meta, whatever the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(other.meta, meta);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack stack && isSimilar(stack) && stack.amount == amount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (hasItemMeta() ? ", " + serialize().get("meta") : "") + "}";
    }

    /**
     * The layout here is this stub's own: amount is always written and meta is a plain map of
     * MiniMessage texts and keys, while Bukkit adds a data version "v", omits an amount of 1 and
     * stores the meta as a serializable ItemMeta object.
     */
    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("type", type.name());
        out.put("amount", amount);
        if (meta == null) {
            return out;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        if (meta.hasDisplayName()) {
            m.put("name", ItemMeta.text(meta.displayName()));
        }
        if (meta.hasLore()) {
            m.put("lore", meta.lore().stream().map(ItemMeta::text).toList());
        }
        if (!meta.getEnchants().isEmpty()) {
            Map<String, Object> enchants = new LinkedHashMap<>();
            meta.getEnchants().forEach((enchantment, level) -> enchants.put(enchantment.getKey().toString(), level));
            m.put("enchants", enchants);
        }
        if (meta.hasCustomModelData()) {
            m.put("custom-model-data", meta.getCustomModelData());
        }
        if (meta instanceof Damageable d && d.hasDamage()) {
            m.put("damage", d.getDamage());
        }
        if (meta.isUnbreakable()) {
            m.put("unbreakable", true);
        }
        if (!meta.getItemFlags().isEmpty()) {
            m.put("flags", meta.getItemFlags().stream().map(Enum::name).toList());
        }
        if (meta.getEnchantmentGlintOverride() != null) {
            m.put("glint", meta.getEnchantmentGlintOverride());
        }
        if (!meta.getPersistentDataContainer().isEmpty()) {
            m.put("pdc", meta.getPersistentDataContainer().serialize());
        }
        if (!m.isEmpty()) {
            out.put("meta", m);
        }
        return out;
    }

    /**
     * Reads only the map layout written by serialize above, not Bukkit's, whose "meta" entry is an
     * ItemMeta object rather than a map, so such an entry is skipped here.
     */
    public static ItemStack deserialize(Map<String, Object> map) {
        ItemStack stack = new ItemStack(Material.valueOf(String.valueOf(map.get("type"))),
                map.get("amount") instanceof Number n ? n.intValue() : 1);
        if (!(map.get("meta") instanceof Map<?, ?> m) || stack.meta == null) {
            return stack;
        }
        ItemMeta meta = stack.meta;
        MiniMessage mini = MiniMessage.miniMessage();
        if (m.get("name") != null) {
            meta.displayName(mini.deserialize(String.valueOf(m.get("name"))));
        }
        if (m.get("lore") instanceof List<?> lore) {
            List<Component> lines = new ArrayList<>();
            lore.forEach(line -> lines.add(mini.deserialize(String.valueOf(line))));
            meta.lore(lines);
        }
        if (m.get("enchants") instanceof Map<?, ?> enchants) {
            enchants.forEach((key, level) -> meta.addEnchant(Enchantment.getByKey(NamespacedKey.fromString(String.valueOf(key))),
                    ((Number) level).intValue(), true));
        }
        if (m.get("custom-model-data") instanceof Number data) {
            meta.setCustomModelData(data.intValue());
        }
        if (m.get("damage") instanceof Number damage && meta instanceof Damageable d) {
            d.setDamage(damage.intValue());
        }
        meta.setUnbreakable(Boolean.TRUE.equals(m.get("unbreakable")));
        if (m.get("flags") instanceof List<?> flags) {
            flags.forEach(flag -> meta.addItemFlags(ItemFlag.valueOf(String.valueOf(flag))));
        }
        if (m.get("glint") instanceof Boolean glint) {
            meta.setEnchantmentGlintOverride(glint);
        }
        if (m.get("pdc") instanceof Map<?, ?> pdc) {
            meta.getPersistentDataContainer().load(pdc);
        }
        return stack;
    }
}
