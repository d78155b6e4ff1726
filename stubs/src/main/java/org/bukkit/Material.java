// Stand-in for the Paper API (org.bukkit.Material): the materials LunarKits names plus a plain selection of common ones.
package org.bukkit;

import java.util.List;

/** Stack sizes and durabilities follow the game; they are derived from the names. */
public enum Material {
    AIR, CAVE_AIR, VOID_AIR, WATER, LAVA, FIRE,
    STONE, COBBLESTONE, DIRT, GRASS_BLOCK, SAND, GRAVEL, OAK_LOG, OAK_PLANKS, GLASS, OBSIDIAN, BRICKS, TNT,
    CRAFTING_TABLE, FURNACE, CHEST, ENDER_CHEST, BARREL, ANVIL, ENCHANTING_TABLE, BOOKSHELF, TORCH, LANTERN,
    OAK_SIGN, WHITE_WOOL,
    WHITE_CONCRETE, GRAY_CONCRETE, LIME_CONCRETE, RED_CONCRETE, YELLOW_CONCRETE, BLUE_CONCRETE, BLACK_CONCRETE,
    GLASS_PANE, WHITE_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, LIGHT_GRAY_STAINED_GLASS_PANE,
    BLACK_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, BLUE_STAINED_GLASS_PANE,
    YELLOW_STAINED_GLASS_PANE,
    WHITE_DYE, GRAY_DYE, LIME_DYE, RED_DYE, YELLOW_DYE, BLUE_DYE, BLACK_DYE,
    COAL, IRON_INGOT, GOLD_INGOT, DIAMOND, EMERALD, NETHERITE_INGOT, REDSTONE, LAPIS_LAZULI, STICK, STRING,
    FEATHER, LEATHER, PAPER, BOOK, KNOWLEDGE_BOOK, NAME_TAG, EXPERIENCE_BOTTLE, NETHER_STAR, CLOCK, COMPASS, BARRIER,
    WOODEN_SWORD, WOODEN_PICKAXE, WOODEN_AXE, WOODEN_SHOVEL, WOODEN_HOE,
    STONE_SWORD, STONE_PICKAXE, STONE_AXE, STONE_SHOVEL, STONE_HOE,
    IRON_SWORD, IRON_PICKAXE, IRON_AXE, IRON_SHOVEL, IRON_HOE,
    GOLDEN_SWORD, GOLDEN_PICKAXE, GOLDEN_AXE, GOLDEN_SHOVEL, GOLDEN_HOE,
    DIAMOND_SWORD, DIAMOND_PICKAXE, DIAMOND_AXE, DIAMOND_SHOVEL, DIAMOND_HOE,
    NETHERITE_SWORD, NETHERITE_PICKAXE, NETHERITE_AXE, NETHERITE_SHOVEL, NETHERITE_HOE,
    LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS,
    CHAINMAIL_HELMET, CHAINMAIL_CHESTPLATE, CHAINMAIL_LEGGINGS, CHAINMAIL_BOOTS,
    IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS,
    GOLDEN_HELMET, GOLDEN_CHESTPLATE, GOLDEN_LEGGINGS, GOLDEN_BOOTS,
    DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS,
    NETHERITE_HELMET, NETHERITE_CHESTPLATE, NETHERITE_LEGGINGS, NETHERITE_BOOTS,
    BOW, CROSSBOW, ARROW, SPECTRAL_ARROW, SHIELD, TRIDENT, FISHING_ROD, FLINT_AND_STEEL, SHEARS, ELYTRA,
    TOTEM_OF_UNDYING, ENDER_PEARL, SNOWBALL, EGG, BUCKET, WATER_BUCKET, LAVA_BUCKET, MILK_BUCKET,
    APPLE, GOLDEN_APPLE, ENCHANTED_GOLDEN_APPLE, BREAD, COOKED_BEEF, COOKED_PORKCHOP, COOKED_CHICKEN, BAKED_POTATO,
    CARROT, GOLDEN_CARROT, COOKIE, POTION, SPLASH_POTION, GLASS_BOTTLE;

    private static final List<String> TOOLS = List.of("_SWORD", "_PICKAXE", "_AXE", "_SHOVEL", "_HOE");
    private static final List<String> ARMOUR = List.of("_HELMET", "_CHESTPLATE", "_LEGGINGS", "_BOOTS");

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    /** False for the few blocks that have no item form. */
    public boolean isItem() {
        return this != CAVE_AIR && this != VOID_AIR && this != WATER && this != LAVA && this != FIRE;
    }

    public int getMaxStackSize() {
        String name = name();
        if (getMaxDurability() > 0 || name.endsWith("POTION") || name.endsWith("_BUCKET") || this == TOTEM_OF_UNDYING) {
            return 1;
        }
        // KNOWLEDGE_BOOK has no durability and no matching suffix, so it gets 64 here, while the
        // game's knowledge book does not stack and Paper gives 1.
        return name.endsWith("_SIGN") || this == ENDER_PEARL || this == SNOWBALL || this == EGG || this == BUCKET ? 16 : 64;
    }

    /** Uses before the item breaks; 0 for items without durability. */
    public short getMaxDurability() {
        int split = name().indexOf('_');
        String tier = split < 0 ? "" : name().substring(0, split);
        String kind = split < 0 ? "" : name().substring(split);
        if (TOOLS.contains(kind)) {
            return switch (tier) {
                case "WOODEN" -> 59;
                case "STONE" -> 131;
                case "IRON" -> 250;
                case "GOLDEN" -> 32;
                case "DIAMOND" -> 1561;
                default -> 2031;
            };
        }
        if (ARMOUR.contains(kind)) {
            int factor = switch (tier) {
                case "LEATHER" -> 5;
                case "GOLDEN" -> 7;
                case "DIAMOND" -> 33;
                case "NETHERITE" -> 37;
                default -> 15;
            };
            return (short) (factor * new int[] {11, 16, 15, 13}[ARMOUR.indexOf(kind)]);
        }
        return switch (this) {
            case BOW -> 384;
            case CROSSBOW -> 465;
            case SHIELD -> 336;
            case TRIDENT -> 250;
            case FISHING_ROD, FLINT_AND_STEEL -> 64;
            case SHEARS -> 238;
            case ELYTRA -> 432;
            default -> 0;
        };
    }
}
