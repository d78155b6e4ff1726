// Stand-in for the Paper API (org.bukkit.inventory.InventoryView): what a player has open.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.HumanEntity;

public class InventoryView {

    private final HumanEntity player;
    private final Inventory top;

    public InventoryView(HumanEntity player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public Component title() {
        return top.title();
    }
}
