// Stand-in for the Paper API (org.bukkit.event.inventory.InventoryDragEvent): only the members LunarKits calls.
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Set<Integer> rawSlots;
    private boolean cancelled;

    public InventoryDragEvent(InventoryView view, Set<Integer> rawSlots) {
        super(view);
        this.rawSlots = Set.copyOf(rawSlots);
    }

    public HumanEntity getWhoClicked() {
        return getView().getPlayer();
    }

    /** The raw slots the cursor is spread over. */
    public Set<Integer> getRawSlots() {
        return rawSlots;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
