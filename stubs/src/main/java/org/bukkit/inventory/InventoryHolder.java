// Stand-in for the Paper API (org.bukkit.inventory.InventoryHolder).
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
