/*
 * Checks that ItemParser.parse, always called here with "test" as its second argument, builds
 * ItemStacks from an existing stack, a shorthand string, a map or a configuration section. Air,
 * unknown materials and inputs of other kinds are expected to give null. The map tests set every
 * supported key and check the resulting ItemMeta, including how bad values fall back or are
 * dropped. ItemParser.enchantment supplies the Enchantment objects the expected maps are built
 * from.
 */
package me.plugins.lunarkits.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class ItemParserTest {

    private static ItemStack parse(Object raw) {
        return ItemParser.parse(raw, "test");
    }

    private static void assertStack(Material type, int amount, ItemStack stack) {
        assertEquals(type, stack.getType());
        assertEquals(amount, stack.getAmount());
    }

    /**
     * Renders an Adventure component as plain text, dropping colour and decoration, so display
     * names and lore can be compared as strings.
     */
    private static String plain(net.kyori.adventure.text.Component text) {
        return PlainTextComponentSerializer.plainText().serialize(text);
    }

    @Test
    void stacksAreClonedAndAirIsNoItem() {
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        ItemStack parsed = parse(sword);
        // The result must be a different object that still equals the input stack.
        assertNotSame(sword, parsed);
        assertEquals(sword, parsed);
        // An air stack and a plain number both give null.
        assertNull(parse(new ItemStack(Material.AIR)));
        assertNull(parse(42));
    }

    @Test
    void shorthandReadsMaterialAndClampsTheAmount() {
        assertStack(Material.STONE, 1, parse("stone"));
        assertStack(Material.ARROW, 32, parse("ARROW:32"));
        // Material and amount may be split by a colon or by a space.
        assertStack(Material.ARROW, 12, parse("arrow 12"));
        // Amounts are capped at the material's stack size: 64 ender pearls become 16, and 5
        // diamond swords become 1.
        assertStack(Material.ENDER_PEARL, 16, parse("ENDER_PEARL 64"));
        assertStack(Material.DIAMOND_SWORD, 1, parse("DIAMOND_SWORD:5"));
        // Zero, negative and unreadable amounts all become 1.
        assertStack(Material.STONE, 1, parse("STONE:0"));
        assertStack(Material.STONE, 1, parse("STONE:-3"));
        assertStack(Material.BREAD, 1, parse("BREAD:lots"));
        // An unknown material, air and blank text all give null.
        assertNull(parse("NOT_A_THING:3"));
        assertNull(parse("AIR"));
        assertNull(parse("  "));
    }

    @Test
    void mapFormAppliesEveryKeyAndSkipsUnknownFlagsAndEnchantments() {
        Map<String, Object> enchants = new LinkedHashMap<>();
        enchants.put("sharpness", 7);
        // nonsense names no enchantment and is expected to be skipped, while unbreaking at level 0
        // is expected to be raised to level 1.
        enchants.put("nonsense", 2);
        enchants.put("unbreaking", 0);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", "iron_sword");
        // Asked for 3, the result holds 1, because an iron sword stacks to 1.
        map.put("amount", 3);
        // The <red> tag is expected to be parsed away, leaving the plain text Blade, with italic
        // explicitly set to false rather than left unset.
        map.put("name", "<red>Blade");
        // A non-string lore entry is turned into text, so 2 becomes "2".
        map.put("lore", List.of("first", 2));
        map.put("custom-model-data", 7);
        // Upper-case TRUE counts as true, while yes in mapFormFallbacks leaves the item breakable.
        map.put("unbreakable", "TRUE");
        map.put("damage", 12);
        // Flag names are matched regardless of case, and the unknown NOPE is dropped without
        // failing the item.
        map.put("flags", List.of("hide_enchants", "NOPE", "HIDE_ATTRIBUTES"));
        map.put("enchantments", enchants);

        ItemStack sword = parse(map);
        assertStack(Material.IRON_SWORD, 1, sword);
        ItemMeta meta = sword.getItemMeta();
        assertEquals("Blade", plain(meta.displayName()));
        assertEquals(TextDecoration.State.FALSE, meta.displayName().decoration(TextDecoration.ITALIC));
        assertEquals(List.of("first", "2"), meta.lore().stream().map(ItemParserTest::plain).toList());
        assertEquals(7, meta.getCustomModelData());
        assertTrue(meta.isUnbreakable());
        assertEquals(12, ((Damageable) meta).getDamage());
        assertEquals(Set.of(ItemFlag.HIDE_ENCHANTS, ItemFlag.HIDE_ATTRIBUTES), meta.getItemFlags());
        // Sharpness keeps its level of 7, unbreaking shows as 1, and nonsense is absent; a
        // capitalised name is also expected to resolve to minecraft:sharpness.
        assertEquals(Map.of(ItemParser.enchantment("sharpness"), 7, ItemParser.enchantment("unbreaking"), 1),
                meta.getEnchants());
        assertEquals("minecraft:sharpness", ItemParser.enchantment("Sharpness").getKey().toString());
    }

    @Test
    void mapFormFallbacks() {
        // item is accepted as the material key, and 40 pearls are capped at 16.
        assertStack(Material.ENDER_PEARL, 16, parse(Map.of("item", "ender_pearl", "amount", 40)));
        // The minecraft: prefix is accepted. An unreadable amount gives 1, yes leaves unbreakable
        // off, and damage -4 is raised to 0. Lore that is not a list is ignored, and with no name
        // key there is no display name.
        ItemStack axe = parse(Map.of("material", "minecraft:iron_axe", "amount", "x", "unbreakable", "yes",
                "damage", -4, "lore", "not a list"));
        assertStack(Material.IRON_AXE, 1, axe);
        ItemMeta meta = axe.getItemMeta();
        assertFalse(meta.isUnbreakable());
        assertEquals(0, ((Damageable) meta).getDamage());
        assertFalse(meta.hasLore());
        assertFalse(meta.hasDisplayName());
        // Damage on bread, which has no durability, does not stop the stack from being built.
        assertStack(Material.BREAD, 1, parse(Map.of("material", "bread", "damage", 5)));
        // An unknown material, or a map with no material key at all, gives null.
        assertNull(parse(Map.of("material", "nope")));
        assertNull(parse(Map.of("amount", 2)));
    }

    @Test
    void configurationSectionsReadAsMaps() {
        // A YamlConfiguration section is read like a map: the dotted paths create the material key
        // and an enchantments sub-section.
        YamlConfiguration yml = new YamlConfiguration();
        yml.set("vest.material", "leather_chestplate");
        yml.set("vest.enchantments.protection", 2);
        ItemStack vest = parse(yml.getConfigurationSection("vest"));
        assertStack(Material.LEATHER_CHESTPLATE, 1, vest);
        assertEquals(Map.of(ItemParser.enchantment("protection"), 2), vest.getItemMeta().getEnchants());
    }
}
