/*
 * Identifies an inventory as one of the four menus and carries its page, kit id, a discard flag
 * and, for the layout editor, the pending placements. The inventory is set after construction
 * because Bukkit.createInventory needs the holder first.
 */
package me.plugins.lunarkits.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/** Marks which menu an inventory belongs to. */
public class MenuHolder implements InventoryHolder {

    public enum Type {
        MAIN, PREVIEW, EDIT, LAYOUT
    }

    private final Type type;
    private final int page;
    private final String kitId;
    private Inventory inventory;

    private boolean discarded;

    /**
     * Pending layout placements. Keys are kit ids, values are
     * {@code [page, slot]}.
     */
    private final Map<String, int[]> placements = new LinkedHashMap<>();

    public MenuHolder(Type type, int page, String kitId) {
        this.type = type;
        this.page = page;
        this.kitId = kitId;
    }

    public Type getType() {
        return type;
    }

    public int getPage() {
        return page;
    }

    public String getKitId() {
        return kitId;
    }

    public boolean isDiscarded() {
        return discarded;
    }

    public void setDiscarded(boolean discarded) {
        this.discarded = discarded;
    }

    /**
     * Returns the live map, not a copy; LayoutMenu fills and edits it in place.
     */
    public Map<String, int[]> getPlacements() {
        return placements;
    }

    void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    @NotNull
    public Inventory getInventory() {
        return inventory;
    }
}
