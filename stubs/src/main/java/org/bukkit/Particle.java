// Stand-in for the Paper API (org.bukkit.Particle): a selection of the game's particles.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public enum Particle {
    HAPPY_VILLAGER, ANGRY_VILLAGER, HEART, FLAME, SMOKE, CLOUD, CRIT, ENCHANTED_HIT, ENCHANT, END_ROD, PORTAL,
    /**
     * DUST and BLOCK take Object here, whereas Paper expects DustOptions and BlockData.
     */
    TOTEM_OF_UNDYING, FIREWORK, NOTE, WITCH, EXPLOSION, DUST(Object.class), BLOCK(Object.class), ITEM(ItemStack.class);

    private final Class<?> dataType;

    Particle() {
        this(Void.class);
    }

    Particle(Class<?> dataType) {
        this.dataType = dataType;
    }

    /** Void.class when the particle needs no extra data. */
    public Class<?> getDataType() {
        return dataType;
    }
}
