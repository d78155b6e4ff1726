// Stand-in for the Paper API (org.bukkit.inventory.Inventory): only the members LunarKits and the stand-in server call.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

/** A row of slots; an empty slot holds null. Stacks are copied when they are put in. */
public class Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return items.length;
    }

    /** The title a player sees when this inventory is open. */
    public Component title() {
        return title;
    }

    /** The stack in the slot (changes to it show in the inventory), or null. */
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    public void clear() {
        java.util.Arrays.fill(items, null);
    }

    /** Slots addItem may fill: 0 up to this. */
    protected int storageSize() {
        return items.length;
    }

    /**
     * Tops up similar stacks to the material's stack size, then fills empty slots in order.
     * Returns what did not fit, keyed by the argument's index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            int remaining = stack.getAmount();
            int max = stack.getType().getMaxStackSize();
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                ItemStack here = items[slot];
                if (here != null && here.isSimilar(stack) && here.getAmount() < max) {
                    int moved = Math.min(remaining, max - here.getAmount());
                    here.setAmount(here.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < storageSize() && remaining > 0; slot++) {
                if (items[slot] == null) {
                    items[slot] = stack.clone();
                    items[slot].setAmount(Math.min(remaining, max));
                    remaining -= items[slot].getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = stack.clone();
                rest.setAmount(remaining);
                left.put(i, rest);
            }
        }
        return left;
    }
}
