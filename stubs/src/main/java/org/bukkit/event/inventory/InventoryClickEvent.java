// Stand-in for the Paper API (org.bukkit.event.inventory.InventoryClickEvent): only the members LunarKits calls.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Inventory clicked;
    private final int slot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, Inventory clicked, int slot, ClickType click) {
        super(view);
        this.clicked = clicked;
        this.slot = slot;
        this.click = click;
    }

    /** The top inventory or the player's own, whichever holds the slot. */
    public Inventory getClickedInventory() {
        // Never null in this stub; Paper gives null for a click outside the window.
        return clicked;
    }

    /** The slot index within the clicked inventory. */
    public int getSlot() {
        return slot;
    }

    /** The item in the clicked slot, or null when it is empty. */
    public ItemStack getCurrentItem() {
        return clicked.getItem(slot);
    }

    public ItemStack getCursor() {
        return getView().getPlayer().getItemOnCursor();
    }

    public ClickType getClick() {
        return click;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
