// Stand-in for the Paper API (org.bukkit.inventory.meta.ItemMeta): only the members LunarKits and the stand-in call.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Name, lore and the rest of an item's extra data. Texts are compared by their MiniMessage form, so
 * a meta equals its own copy read back from YAML.
 */
public class ItemMeta implements Cloneable {

    private Component name;
    private List<Component> lore;
    private Integer customModelData;
    private boolean unbreakable;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private LinkedHashMap<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Boolean glint;
    private PersistentDataContainer data = new PersistentDataContainer();

    /** The meta of an item with durability. */
    public static class Durable extends ItemMeta implements Damageable {

        private int damage;

        @Override
        public int getDamage() {
            return damage;
        }

        @Override
        public void setDamage(int damage) {
            this.damage = damage;
        }

        @Override
        public boolean hasDamage() {
            return damage > 0;
        }
    }

    public Component displayName() {
        return name;
    }

    public void displayName(Component name) {
        this.name = name;
    }

    public boolean hasDisplayName() {
        return name != null;
    }

    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void lore(List<Component> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    public boolean hasLore() {
        return lore != null;
    }

    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    public int getCustomModelData() {
        // Gives 0 when unset in this stub; Paper throws an IllegalStateException, so check
        // hasCustomModelData first.
        return customModelData == null ? 0 : customModelData;
    }

    /** Null clears it. */
    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    public boolean isUnbreakable() {
        return unbreakable;
    }

    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    public void addItemFlags(ItemFlag... add) {
        flags.addAll(List.of(add));
    }

    public Set<ItemFlag> getItemFlags() {
        return flags.clone();
    }

    /** The level is stored as given; the restriction flag is not checked. */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    /** True or false forces the glint on or off; null leaves it to the enchantments. */
    public void setEnchantmentGlintOverride(Boolean override) {
        glint = override;
    }

    public Boolean getEnchantmentGlintOverride() {
        return glint;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.flags = flags.clone();
            copy.enchants = (LinkedHashMap<Enchantment, Integer>) enchants.clone();
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    /** The MiniMessage form of a text, or null. */
    public static String text(Component component) {
        return component == null ? null : MiniMessage.miniMessage().serialize(component.compact());
    }

    private List<String> loreTexts() {
        return lore == null ? null : lore.stream().map(ItemMeta::text).toList();
    }

    private int damage() {
        return this instanceof Damageable d ? d.getDamage() : 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemMeta m && m.getClass() == getClass() && Objects.equals(text(m.name), text(name))
                && Objects.equals(m.loreTexts(), loreTexts()) && Objects.equals(m.customModelData, customModelData)
                && m.unbreakable == unbreakable && m.flags.equals(flags) && m.enchants.equals(enchants)
                && Objects.equals(m.glint, glint) && m.data.equals(data) && m.damage() == damage();
    }

    @Override
    public int hashCode() {
        return Objects.hash(text(name), loreTexts(), customModelData, unbreakable, flags, enchants, glint, data, damage());
    }
}
