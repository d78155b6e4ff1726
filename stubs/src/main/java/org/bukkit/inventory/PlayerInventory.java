// Stand-in for the Paper API (org.bukkit.inventory.PlayerInventory): only the members LunarKits calls.
package org.bukkit.inventory;

import java.util.Arrays;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

/**
 * Slots 0-8 hotbar (0 is the main hand), 9-35 main storage, 36 boots, 37 leggings, 38 chestplate,
 * 39 helmet, 40 off-hand.
 */
public class PlayerInventory extends Inventory {

    public static final int OFF_HAND = 40;

    public PlayerInventory(HumanEntity owner) {
        super(owner, 41, Component.text(owner.getName()));
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    /** The 36 hotbar and storage slots. */
    public ItemStack[] getStorageContents() {
        return Arrays.copyOfRange(getContents(), 0, 36);
    }

    /** Boots, leggings, chestplate, helmet. */
    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(getContents(), 36, 40);
    }

    public void setArmorContents(ItemStack[] armour) {
        for (int i = 0; i < 4; i++) {
            setItem(36 + i, i < armour.length ? armour[i] : null);
        }
    }

    public ItemStack getItemInMainHand() {
        // Always slot 0 in this stub; Paper uses the held hotbar slot, which the player can
        // change.
        return orAir(getItem(0));
    }

    public ItemStack getItemInOffHand() {
        return orAir(getItem(OFF_HAND));
    }

    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND, item);
    }

    private static ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR) : item;
    }
}
