// Stand-in for the Paper API (org.bukkit.entity.HumanEntity): the supertype of Player that inventory events return.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends CommandSender, InventoryHolder {

    @Override
    PlayerInventory getInventory();

    InventoryView getOpenInventory();

    void closeInventory();

    ItemStack getItemOnCursor();

    void setItemOnCursor(ItemStack item);
}
