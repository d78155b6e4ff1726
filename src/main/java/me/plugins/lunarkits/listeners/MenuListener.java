/*
 * Intercepts drag, click and close events on inventories whose holder is a MenuHolder and
 * dispatches them by the holder's type. Main and preview menus are read-only, the kit editor lets
 * items move freely only in canvas slots up to EditMenu.LAST_EDITABLE_SLOT, and the layout editor
 * lets plain clicks move markers on the canvas above its bottom row. Buttons are recognised by a
 * string stored in the item's persistent data under KitManager.ACTION_KEY, and kit icons by
 * KitManager.KIT_KEY. Editor button changes are saved at once through persist, while editor item
 * contents are read into the kit only in onClose, and not when cancel marked the holder discarded.
 * A per-player timestamp map throttles kit claims and is emptied per player through forget.
 */
package me.plugins.lunarkits.listeners;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.plugins.lunarkits.LunarKits;
import me.plugins.lunarkits.gui.EditMenu;
import me.plugins.lunarkits.gui.KitMenu;
import me.plugins.lunarkits.gui.LayoutMenu;
import me.plugins.lunarkits.gui.MenuHolder;
import me.plugins.lunarkits.gui.PreviewMenu;
import me.plugins.lunarkits.managers.ClaimResult;
import me.plugins.lunarkits.managers.KitManager;
import me.plugins.lunarkits.models.Kit;
import me.plugins.lunarkits.utils.Effects;
import me.plugins.lunarkits.utils.Messages;
import me.plugins.lunarkits.utils.TimeUtil;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Routes every click in every menu and uses the {@link MenuHolder} tag to
 * decide how each one should behave.
 */
public class MenuListener implements Listener {

    private final LunarKits plugin;
    /**
     * Last accepted claim click per player in epoch milliseconds, written and read only by
     * isSpamming; an entry stays until forget removes it.
     */
    private final Map<UUID, Long> lastClick = new ConcurrentHashMap<>();

    public MenuListener(LunarKits plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDrag(InventoryDragEvent event) {
        // Inventories without a MenuHolder are left entirely alone.
        if (!(event.getInventory().getHolder() instanceof MenuHolder holder)) return;

        // Every menu type except the editor rejects drags outright.
        if (holder.getType() != MenuHolder.Type.EDIT) {
            event.setCancelled(true);
            return;
        }

        // In the editor a drag may only land in the canvas rows.
        int topSize = event.getInventory().getSize();
        // Raw slots below topSize belong to the menu and the rest to the player's own inventory,
        // so one touched menu slot past the canvas cancels the whole drag while slots in the
        // player's inventory never do.
        for (int slot : event.getRawSlots()) {
            if (slot < topSize && slot > EditMenu.LAST_EDITABLE_SLOT) {
                event.setCancelled(true);
                return;
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof MenuHolder holder)) return;

        // Only players drive the menu logic; any other clicker is simply cancelled.
        if (!(event.getWhoClicked() instanceof Player player)) {
            event.setCancelled(true);
            return;
        }

        // Any other holder type falls to the empty default and the click is left uncancelled.
        switch (holder.getType()) {
            case MAIN, PREVIEW -> handleReadOnly(event, holder, player);
            case EDIT -> handleEdit(event, holder, player);
            case LAYOUT -> handleLayout(event, holder, player);
            default -> { }
        }
    }

    // ----------------------------------------------------------------------
    // Main menu + preview
    // ----------------------------------------------------------------------

    private void handleReadOnly(InventoryClickEvent event, MenuHolder holder, Player player) {
        // Cancelled before anything else, so nothing can be taken from or put into these menus,
        // including shift-clicks sent from the player's inventory.
        event.setCancelled(true);

        String action = actionOf(event.getCurrentItem());
        // A click in the player's own inventory stays cancelled and does nothing more.
        if (!isTopClick(event)) return;

        // Navigation buttons work in both the main and the preview menu.
        if (action != null) {
            handleMainAction(player, holder, action);
            return;
        }

        // Only the main menu's kit icons can be claimed or previewed.
        if (holder.getType() != MenuHolder.Type.MAIN) return;
        String kitId = kitIdOf(event.getCurrentItem());
        // isSpamming stores the time only when it lets a click through, so rejected clicks do not
        // push the wait further out.
        if (kitId == null || isSpamming(player)) return;

        Kit kit = plugin.getKitManager().getKit(kitId);
        if (kit == null) {
            Messages.send(player, "kit-not-found", "kit", kitId);
            player.closeInventory();
            return;
        }

        // The configured preview click opens the preview; any other click claims.
        if (isPreviewClick(event.getClick())) {
            PreviewMenu.open(player, kit);
            return;
        }

        // The false flag is the same bypass argument PlayerListener fills from
        // first-join.bypass-checks, so menu claims never take the bypass path.
        ClaimResult result = plugin.getKitService().claim(player, kit, false);
        // Success and failure read separate keys, defaulting to closing after a claim and staying
        // open after a failure.
        boolean close = result.isSuccess()
                ? plugin.getConfigManager().getConfig().getBoolean("gui.close-on-claim", true)
                : plugin.getConfigManager().getConfig().getBoolean("gui.close-on-failure", false);

        if (!result.isSuccess()) plugin.getKitService().notifyFailure(player, kit, result);

        // Staying open rebuilds the main menu on the page the player was viewing.
        if (close) player.closeInventory();
        else KitMenu.open(player, holder.getPage());
    }

    // ----------------------------------------------------------------------
    // The editor
    // ----------------------------------------------------------------------

    private void handleEdit(InventoryClickEvent event, MenuHolder holder, Player player) {
        // Clicks in the player's own inventory stay uncancelled, so items can be carried into the
        // canvas.
        if (!isTopClick(event)) return; // bottom inventory is free storage

        // Canvas clicks stay uncancelled so items move normally; their contents are read into the
        // kit only when the menu closes.
        if (event.getSlot() <= EditMenu.LAST_EDITABLE_SLOT) return; // canvas rows: leave them alone

        // Everything past the canvas is the control panel, where clicks only press buttons;
        // untagged and filler items do nothing.
        event.setCancelled(true);
        String action = actionOf(event.getCurrentItem());
        if (action == null || action.equals(KitMenu.ACTION_FILLER)) return;

        // The kit id comes from the holder, so a kit deleted meanwhile closes the editor with a
        // message.
        Kit kit = plugin.getKitManager().getKit(holder.getKitId());
        if (kit == null) {
            Messages.send(player, "kit-not-found", "kit", String.valueOf(holder.getKitId()));
            player.closeInventory();
            return;
        }

        Inventory inventory = event.getInventory();
        ClickType click = event.getClick();

        switch (action) {
            case EditMenu.ACTION_COOLDOWN -> {
                // An inheriting kit steps from the configured default (10 when that is missing or
                // unparsable), so its first step turns it into an explicit value, e.g. a default
                // of 60 with a step of 30 gives 90 on a left click.
                long base = kit.inheritsCooldown()
                        ? TimeUtil.parseSeconds(plugin.getConfigManager().getConfig().get("settings.default-cooldown"), 10L)
                        : kit.getCooldownSeconds();

                // Middle click is the only way back to inheriting.
                if (click == ClickType.MIDDLE) {
                    // INHERIT_COOLDOWN marks the kit as inheriting the default cooldown.
                    kit.setCooldownSeconds(Kit.INHERIT_COOLDOWN);
                } else {
                    long step = EditMenu.step(click.isShiftClick());
                    // Right clicks subtract and other clicks add; the clamp means a base of 30
                    // with a step of 60 on a right click stores 0, never a negative value.
                    long next = click.isRightClick() ? base - step : base + step;
                    kit.setCooldownSeconds(Math.max(0L, next));
                }
                // The message shows "default" while the kit inherits, otherwise the formatted
                // seconds.
                persist(player, kit, inventory, "editor-cooldown-set", "value",
                        kit.inheritsCooldown() ? "default" : TimeUtil.format(kit.getCooldownSeconds()));
            }
            case EditMenu.ACTION_PRICE -> {
                // Middle click makes the kit free; other clicks step like the cooldown and clamp
                // at 0.0.
                if (click == ClickType.MIDDLE) {
                    kit.setPrice(0.0);
                } else {
                    double step = EditMenu.priceStep(click.isShiftClick());
                    double next = kit.getPrice() + (click.isRightClick() ? -step : step);
                    kit.setPrice(Math.max(0.0, next));
                }
                persist(player, kit, inventory, "editor-price-set", "value", plugin.getEconomyManager().format(kit.getPrice()));
            }
            case EditMenu.ACTION_ICON -> {
                // Right click resets to CHEST; any other click takes the cursor item's material,
                // falling back to the main-hand item.
                if (click.isRightClick()) {
                    kit.setIcon(Material.CHEST);
                } else {
                    Material picked = pickMaterial(event, player);
                    if (picked == null) {
                        Messages.send(player, "editor-needs-item");
                        // Nothing is saved when no item was found; the click stays cancelled.
                        return;
                    }
                    kit.setIcon(picked);
                }
                persist(player, kit, inventory, "editor-icon-set", "value", kit.getIcon().name());
            }
            case EditMenu.ACTION_REQUIRE_PERMISSION -> {
                // Each toggle flips one flag, saves, and reports the key name with its new value.
                kit.setRequirePermission(!kit.isRequirePermission());
                persist(player, kit, inventory, "editor-toggle-set",
                        "key", "require-permission", "value", kit.isRequirePermission());
            }
            case EditMenu.ACTION_ONE_TIME -> {
                kit.setOneTime(!kit.isOneTime());
                persist(player, kit, inventory, "editor-toggle-set",
                        "key", "one-time", "value", kit.isOneTime());
            }
            case EditMenu.ACTION_CLEAR_INVENTORY -> {
                kit.setClearInventory(!kit.isClearInventory());
                persist(player, kit, inventory, "editor-toggle-set",
                        "key", "clear-inventory", "value", kit.isClearInventory());
            }
            case EditMenu.ACTION_ANNOUNCE -> {
                kit.setAnnounce(!kit.isAnnounce());
                persist(player, kit, inventory, "editor-toggle-set",
                        "key", "announce", "value", kit.isAnnounce());
            }
            // Closing fires onClose, which captures the canvas into the kit.
            case EditMenu.ACTION_SAVE -> player.closeInventory(); // onClose does the saving
            case EditMenu.ACTION_CANCEL -> {
                // The discarded flag makes onClose skip the capture.
                holder.setDiscarded(true);
                player.closeInventory();
            }
            default -> { }
        }
    }

    // ----------------------------------------------------------------------
    // The layout editor
    // ----------------------------------------------------------------------

    private void handleLayout(InventoryClickEvent event, MenuHolder holder, Player player) {
        // The layout menu's last row of nine slots is the control bar; every slot before canvasEnd
        // is canvas.
        int canvasEnd = event.getInventory().getSize() - 9;
        boolean topClick = isTopClick(event);
        boolean plainClick = event.getClick() == ClickType.LEFT || event.getClick() == ClickType.RIGHT;

        // Plain left/right clicks on the canvas move markers freely.
        if (topClick && event.getSlot() < canvasEnd && plainClick) {
            return;
        }

        event.setCancelled(true);

        String action = actionOf(event.getCurrentItem());
        // Untagged items, filler and the info item are inert.
        if (action == null || action.equals(KitMenu.ACTION_FILLER) || action.equals(LayoutMenu.ACTION_INFO)) return;

        Inventory inventory = event.getInventory();

        switch (action) {
            case LayoutMenu.ACTION_PREVIOUS -> {
                // Previous does nothing on page 1.
                if (holder.getPage() <= 1) return;
                reopenLayout(player, holder, inventory, holder.getPage() - 1);
            }
            // This method sets no upper limit on the next page.
            case LayoutMenu.ACTION_NEXT -> reopenLayout(player, holder, inventory, holder.getPage() + 1);
            case LayoutMenu.ACTION_AUTO -> {
                // The new value is the inverse of the current config value, with true assumed when
                // the key is missing.
                boolean now = !plugin.getConfigManager().getConfig().getBoolean("gui.auto-layout", true);

                // The boolean returned here picks which of the two messages the player gets.
                boolean saved = plugin.getConfigManager().setValueInPlace("auto-layout", "gui.auto-layout", String.valueOf(now));
                Messages.send(player, saved ? "layout-auto-toggled" : "layout-auto-memory-only",
                        "value", now, "manual", !now);

                // Reopening the same page redraws the menu with the new setting.
                reopenLayout(player, holder, inventory, holder.getPage());
            }
            case LayoutMenu.ACTION_SAVE -> {
                // The order matters: the held marker goes back into the canvas before capturePage
                // reads it, and apply then uses the captured placements and returns the count
                // shown to the player.
                returnCursorMarker(player, inventory, canvasEnd);
                LayoutMenu.capturePage(holder, inventory);
                int placed = LayoutMenu.apply(holder);
                Effects.play(player, "click");
                Messages.send(player, "layout-saved", "count", placed);

                // Players are warned while auto-layout is still on.
                if (plugin.getConfigManager().getConfig().getBoolean("gui.auto-layout", true)) {
                    Messages.send(player, "layout-auto-warning");
                }
                player.closeInventory();
            }
            case LayoutMenu.ACTION_CANCEL -> {
                Messages.send(player, "layout-cancelled");
                player.closeInventory();
            }
            default -> { }
        }
    }

    // ----------------------------------------------------------------------
    // Closing
    // ----------------------------------------------------------------------

    @EventHandler(priority = EventPriority.MONITOR)
    public void onClose(InventoryCloseEvent event) {
        if (!(event.getInventory().getHolder() instanceof MenuHolder holder)) return;
        if (!(event.getPlayer() instanceof Player player)) return;

        if (holder.getType() == MenuHolder.Type.LAYOUT) {
            // A pin is held on the cursor, not stored in the GUI. If the player
            // closes without saving, dropping it would leave a marker that means
            // nothing. Just clear it.
            if (kitIdOf(player.getItemOnCursor()) != null) {
                player.setItemOnCursor(null);
            }
            // Layout menus never reach the editor logic below.
            return;
        }

        if (holder.getType() != MenuHolder.Type.EDIT) return;

        Kit kit = plugin.getKitManager().getKit(holder.getKitId());
        // A kit deleted while the editor was open leaves nothing to capture or report.
        if (kit == null) return;

        if (holder.isDiscarded()) {
            // Cancel deliberately leaves the kit exactly as it was.
            Messages.send(player, "editor-cancelled", "kit", kit.getDisplayName());
        } else {
            // Capture reads the canvas into the kit before the contents may be handed back below.
            EditMenu.capture(kit, event.getInventory());
            Messages.send(player, "editor-saved", "kit", kit.getDisplayName(), "items", kit.getTotalItemCount());
        }

        // The hand-back runs after either saving or cancelling, and only when the config key is
        // true.
        if (plugin.getConfigManager().getConfig().getBoolean("editor.return-items-on-close", false)) {
            EditMenu.returnContents(player, event.getInventory());
        }
    }

    // ----------------------------------------------------------------------
    // Helpers
    // ----------------------------------------------------------------------

    private void handleMainAction(Player player, MenuHolder holder, String action) {
        switch (action) {
            case KitMenu.ACTION_PREVIOUS -> {
                Effects.play(player, "click");
                KitMenu.open(player, Math.max(1, holder.getPage() - 1));
            }
            case KitMenu.ACTION_NEXT -> {
                Effects.play(player, "click");
                KitMenu.open(player, holder.getPage() + 1);
            }
            case KitMenu.ACTION_CLOSE -> {
                Effects.play(player, "click");
                player.closeInventory();
            }
            default -> { }
        }
    }

    /**
     * Persists the kit, rebuilds the button panel and keeps the menu open.
     */
    private void persist(Player player, Kit kit, Inventory inventory, String message, Object... placeholders) {
        plugin.getKitManager().save();
        EditMenu.refreshControls(inventory, kit);
        player.updateInventory();
        Effects.play(player, "click");

        // Prepends the kit placeholder to the caller's key/value pairs, so ("value", "5m") is sent
        // as ("kit", id, "value", "5m").
        Object[] full = new Object[placeholders.length + 2];
        full[0] = "kit";
        full[1] = kit.getId();
        System.arraycopy(placeholders, 0, full, 2, placeholders.length);
        Messages.send(player, message, full);
    }

    /**
     * Re-opens the layout menu on another page on the next tick. A kit held on the cursor leaves
     * the page being left and is held again on the page opened.
     */
    private void reopenLayout(Player player, MenuHolder holder, Inventory inventory, int page) {
        // The clone is taken now because closing the current page empties the cursor.
        ItemStack held = kitIdOf(player.getItemOnCursor()) == null ? null : player.getItemOnCursor().clone();
        // The current page is captured into the holder before its placements are copied.
        LayoutMenu.capturePage(holder, inventory);
        Effects.play(player, "click");

        // Carry the pending placements across the rebuild.
        Map<String, int[]> carried = Map.copyOf(holder.getPlacements());
        // Opening is deferred one tick, because opening a new inventory inside a click handler is
        // not reliable.
        // onClose clears the held marker, so it goes back on the cursor once the page is open.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            LayoutMenu.open(player, page, carried);
            if (held != null) {
                player.setItemOnCursor(held);
            }
        });
    }

    /**
     * Capture reads the canvas, so a marker the player is still holding on the
     * cursor must go back into a slot first or it vanishes.
     */
    private void returnCursorMarker(Player player, Inventory inventory, int canvasEnd) {
        ItemStack cursor = player.getItemOnCursor();
        if (kitIdOf(cursor) == null) return;

        // Scans canvas slots from 0 and puts the marker into the first null or air slot.
        for (int slot = 0; slot < canvasEnd; slot++) {
            ItemStack existing = inventory.getItem(slot);
            if (existing == null || existing.getType().isAir()) {
                inventory.setItem(slot, cursor.clone());
                break;
            }
        }
        // The cursor is cleared whether or not a free slot was found.
        player.setItemOnCursor(null);
    }

    /**
     * The matching {@code InventoryHolder} check is what stops the player's own
     * backpack ever reaching the editor's logic when their inventory is open in
     * the same window.
     */
    private boolean isTopClick(InventoryClickEvent event) {
        // getClickedInventory is null for clicks outside the window, which therefore count as
        // bottom clicks.
        return event.getClickedInventory() != null
                && event.getClickedInventory().getHolder() instanceof MenuHolder;
    }

    /**
     * Returns null for untagged items, so callers treat those as plain items.
     */
    private String actionOf(ItemStack item) {
        PersistentDataContainer data = dataOf(item);
        return data == null ? null : data.get(KitManager.ACTION_KEY, PersistentDataType.STRING);
    }

    private String kitIdOf(ItemStack item) {
        PersistentDataContainer data = dataOf(item);
        return data == null ? null : data.get(KitManager.KIT_KEY, PersistentDataType.STRING);
    }

    private PersistentDataContainer dataOf(ItemStack item) {
        // Null, air and meta-less items yield null, which makes both actionOf and kitIdOf return
        // null.
        if (item == null || item.getType().isAir()) return null;
        ItemMeta meta = item.getItemMeta();
        return meta == null ? null : meta.getPersistentDataContainer();
    }

    private Material pickMaterial(InventoryClickEvent event, Player player) {
        // The cursor item wins over the main-hand item; null means neither holds anything.
        ItemStack onCursor = event.getCursor();
        if (onCursor != null && !onCursor.getType().isAir()) return onCursor.getType();

        ItemStack inHand = player.getInventory().getItemInMainHand();
        return inHand.getType().isAir() ? null : inHand.getType();
    }

    private boolean isPreviewClick(ClickType click) {
        // The mode is read on each call and upper-cased; "RIGHT" matches plain and shift right
        // clicks, and an unknown mode makes every click a claim.
        String mode = plugin.getConfigManager().getConfig().getString("gui.preview-click", "RIGHT").toUpperCase(Locale.ROOT);
        return switch (mode) {
            case "RIGHT" -> click.isRightClick();
            case "SHIFT_RIGHT" -> click.isRightClick() && click.isShiftClick();
            case "SHIFT_LEFT" -> click.isLeftClick() && click.isShiftClick();
            default -> false;
        };
    }

    private boolean isSpamming(Player player) {
        long cooldown = plugin.getConfigManager().getConfig().getLong("gui.click-cooldown-ms", 250L);
        // Zero or a negative value turns throttling off.
        if (cooldown <= 0) return false;

        long now = System.currentTimeMillis();
        Long last = lastClick.get(player.getUniqueId());
        // With 250 ms, clicks at 1000 and 1200 leave the stored 1000, so the second is rejected
        // and a click at 1260 passes.
        if (last != null && now - last < cooldown) return true;

        lastClick.put(player.getUniqueId(), now);
        return false;
    }

    /**
     * Called by PlayerListener on quit so the map does not keep entries for players who left.
     */
    public void forget(UUID uuid) {
        lastClick.remove(uuid);
    }
}
