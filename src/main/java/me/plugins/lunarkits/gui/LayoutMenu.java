/*
 * Builds a kit-layout editor inventory in which every kit sits at a [page, slot] position and the
 * bottom row holds controls. open seeds the positions from a map carried over from another page,
 * or else from the kits' stored page and slot. It copies them into a MenuHolder and draws only the
 * current page's kits. capturePage reads the kit items on screen back into the holder's map and
 * replaces that page's entries, so it has to run before the page changes or apply is called. apply
 * writes the map onto the kits, clears the slot of any kit missing from it, and saves only when
 * something changed.
 */
package me.plugins.lunarkits.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.plugins.lunarkits.LunarKits;
import me.plugins.lunarkits.managers.KitManager;
import me.plugins.lunarkits.models.Kit;
import me.plugins.lunarkits.utils.Items;
import me.plugins.lunarkits.utils.Messages;
import me.plugins.lunarkits.utils.Text;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * A drag-and-drop layout editor for kit positions.
 *
 * <p>The player clicks a kit to pick it up and clicks another slot to drop it.
 * The arrows in the bottom row switch between pages.</p>
 */
public final class LayoutMenu {

    /**
     * These values are written under KitManager.ACTION_KEY on the bottom-row control items, one
     * per control.
     */
    public static final String ACTION_PREVIOUS = "layout-previous";
    public static final String ACTION_NEXT = "layout-next";
    public static final String ACTION_SAVE = "layout-save";
    public static final String ACTION_CANCEL = "layout-cancel";
    public static final String ACTION_AUTO = "layout-auto";
    public static final String ACTION_INFO = "layout-info";

    private LayoutMenu() {
    }

    public static void open(Player player, int page, Map<String, int[]> carried) {
        LunarKits plugin = LunarKits.getInstance();
        FileConfiguration cfg = plugin.getConfigManager().getConfig();

        // Rows are clamped to 2..6, default 5, and the last row is reserved for controls, so 5
        // rows give 45 slots with 0..35 for kits.
        int rows = Math.max(2, Math.min(6, cfg.getInt("gui.rows", 5)));
        int size = rows * 9;
        int clickable = size - 9;

        // A non-empty map carried from another page is copied into a new map; a null or empty one
        // starts over from the kits' stored positions.
        Map<String, int[]> placements = carried != null && !carried.isEmpty()
            ? new LinkedHashMap<>(carried) : initialPlacements(plugin, clickable);

        int pageCount = Math.max(1, maxPage(placements));
        // The page may go one past the last used page, so an empty new page can be opened; with
        // kits on pages 1 and 2, a request for page 5 shows page 3, and the title then reads 3/3
        // rather than 3/2.
        int current = Math.max(1, Math.min(page, pageCount + 1));

        Component title = Text.parse(Text.fill(
            cfg.getString("gui.layout-title", "<dark_gray>Kit layout <white>(page %page%/%pages%)"),
            "page", current, "pages", Math.max(pageCount, current)));

        // The holder carries the page and the pending placements; setInventory is needed because
        // the inventory can only be created once the holder exists.
        MenuHolder holder = new MenuHolder(MenuHolder.Type.LAYOUT, current, null);
        Inventory inventory = Bukkit.createInventory(holder, size, title);
        holder.setInventory(inventory);
        holder.getPlacements().putAll(placements);

        // Only the kits placed on the page being shown get an item.
        for (Map.Entry<String, int[]> entry : placements.entrySet()) {
            int[] pos = entry.getValue();
            // Entries on other pages are skipped, and so is a slot that is negative or falls in
            // the control row, so such a kit draws nothing here.
            if (pos[0] != current || pos[1] < 0 || pos[1] >= clickable) {
                continue;
            }
            // An id with no matching kit gets no item but stays in the placement map.
            Kit kit = plugin.getKitManager().getKit(entry.getKey());
            if (kit != null) {
                inventory.setItem(pos[1], marker(kit, pos[1]));
            }
        }

        drawControls(inventory, size, current, Math.max(pageCount, current), cfg, placements);

        player.openInventory(inventory);
        Messages.send(player, "layout-opened");
        // The warning is shown only while auto-layout is on, matching the toggle item's note that
        // slot choices are then ignored.
        if (cfg.getBoolean("gui.auto-layout", true)) {
            Messages.send(player, "layout-auto-warning");
        }
    }

    /**
     * Keeps kits that already have a valid slot where they are and puts the rest, including a kit
     * whose slot another kit already holds, into the first free slots.
     */
    private static Map<String, int[]> initialPlacements(LunarKits plugin, int clickable) {
        // The LinkedHashMap keeps getSorted order, so an earlier kit wins when two kits store the
        // same page and slot; a stored page below 1 counts as page 1.
        Map<String, int[]> placements = new LinkedHashMap<>();
        List<Kit> free = new ArrayList<>();
        for (Kit kit : plugin.getKitManager().getSorted()) {
            if (kit.getSlot() >= 0 && kit.getSlot() < clickable
                    && !occupied(placements, Math.max(1, kit.getPage()), kit.getSlot())) {
                placements.put(kit.getId(), new int[] {Math.max(1, kit.getPage()), kit.getSlot()});
            } else {
                free.add(kit);
            }
        }
        // Leftover kits fill the first free slots from page 1 slot 0, wrapping to the next page at
        // clickable; with 36 kit slots all taken on page 1, the next kit lands on page 2 slot 0.
        int page = 1;
        int slot = 0;
        for (Kit kit : free) {
            while (occupied(placements, page, slot)) {
                slot++;
                if (slot >= clickable) {
                    slot = 0;
                    page++;
                }
            }
            // Each kit is added before the next search, so two leftover kits never share a slot.
            placements.put(kit.getId(), new int[] {page, slot});
        }
        return placements;
    }

    /**
     * This is a linear scan of every placement, so filling a layout costs time quadratic in the
     * number of kits.
     */
    private static boolean occupied(Map<String, int[]> placements, int page, int slot) {
        for (int[] pos : placements.values()) {
            if (pos[0] == page && pos[1] == slot) {
                return true;
            }
        }
        return false;
    }

    private static int maxPage(Map<String, int[]> placements) {
        // Starting at 1 makes an empty map report one page.
        int max = 1;
        for (int[] pos : placements.values()) {
            max = Math.max(max, pos[0]);
        }
        return max;
    }

    /**
     * Reads the items on screen back into the placement map.
     */
    public static void capturePage(MenuHolder holder, Inventory inventory) {
        int clickable = inventory.getSize() - 9;
        int page = holder.getPage();
        // Removing through the values view deletes the map entries. A kit whose item is not in the
        // kit area when this runs loses its entry, and apply will then clear its slot.
        holder.getPlacements().values().removeIf(pos -> pos[0] == page);
        for (int slot = 0; slot < clickable; slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || item.getType().isAir()) {
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            if (meta == null) {
                continue;
            }
            String id = meta.getPersistentDataContainer().get(KitManager.KIT_KEY, PersistentDataType.STRING);
            if (id != null) {
                // If the same id appears twice on screen, the later slot overwrites the earlier
                // one.
                holder.getPlacements().put(id, new int[] {page, slot});
            }
        }
    }

    /** @return how many kits changed position */
    public static int apply(MenuHolder holder) {
        LunarKits plugin = LunarKits.getInstance();
        int changed = 0;
        for (Map.Entry<String, int[]> entry : holder.getPlacements().entrySet()) {
            Kit kit = plugin.getKitManager().getKit(entry.getKey());
            // Ids with no matching kit are ignored and do not count as a change.
            if (kit == null) {
                continue;
            }
            int[] pos = entry.getValue();
            if (kit.getPage() != pos[0] || kit.getSlot() != pos[1]) {
                kit.setPage(pos[0]);
                kit.setSlot(pos[1]);
                changed++;
            }
        }

        // Kits no longer placed on any page lose their slot.
        for (Kit kit : plugin.getKitManager().getSorted()) {
            // A kit absent from every page gets slot -1 but keeps its old page value; this set
            // never overlaps the kits counted in the first loop.
            if (!holder.getPlacements().containsKey(kit.getId()) && kit.getSlot() >= 0) {
                kit.setSlot(-1);
                changed++;
            }
        }

        // The kit manager is saved only when at least one kit moved or lost its slot.
        if (changed > 0) {
            plugin.getKitManager().save();
        }
        return changed;
    }

    private static void drawControls(Inventory inventory, int size, int page, int pages,
            FileConfiguration cfg, Map<String, int[]> placements) {
        int base = size - 9;
        // The whole bottom row is filled with a tagged filler first, then slots 0, 2, 3, 4, 6 and
        // 8 are overwritten, leaving 1, 5 and 7 as filler.
        ItemStack filler = Items.of(Items.material(cfg.getString("gui.filler-material"), Material.GRAY_STAINED_GLASS_PANE))
            .name(" ").tag(KitManager.ACTION_KEY, KitMenu.ACTION_FILLER).build();
        for (int slot = base; slot < size; slot++) {
            inventory.setItem(slot, filler);
        }

        // The previous arrow is always drawn; on page 1 only its name changes to First page.
        inventory.setItem(base, Items.of(Material.ARROW)
            .name(page > 1 ? "<yellow>« Page " + (page - 1) : "<dark_gray>First page")
            .lore(List.of("<gray>Page <white>" + page + "<gray>/<white>" + pages))
            .tag(KitManager.ACTION_KEY, ACTION_PREVIOUS).build());

        inventory.setItem(base + 8, Items.of(Material.ARROW)
            .name("<yellow>Page " + (page + 1) + " »")
            .lore(List.of(
                "<gray>Page <white>" + page + "<gray>/<white>" + pages,
                "<dark_gray>Going past the last page creates a new one."))
            .tag(KitManager.ACTION_KEY, ACTION_NEXT).build());

        // The item reflects the opposite flag: auto-layout on shows a gray dye reading Manual
        // layout: off.
        boolean autoLayout = cfg.getBoolean("gui.auto-layout", true);
        inventory.setItem(base + 2, Items.of(autoLayout ? Material.GRAY_DYE : Material.LIME_DYE)
            .name(autoLayout ? "<red><bold>Manual layout: off" : "<green><bold>Manual layout: on")
            .lore(List.of(
                "<gray>auto-layout is currently <white>" + autoLayout,
                autoLayout ? "<red>Your slot choices are ignored while this is on."
                    : "<green>Kits appear exactly where you put them.",
                "",
                "<green>Click <gray>to toggle it in config.yml"))
            .tag(KitManager.ACTION_KEY, ACTION_AUTO).build());

        // The count is the size of the placement map, which can include ids with no matching kit.
        inventory.setItem(base + 4, Items.of(Material.LIME_CONCRETE)
            .name("<green><bold>Save layout")
            .lore(List.of(
                "<gray>Writes <white>page<gray> and <white>slot<gray> for <white>"
                    + placements.size() + "<gray> kit(s).",
                "<dark_gray>Closing the window discards your changes."))
            .tag(KitManager.ACTION_KEY, ACTION_SAVE).build());

        inventory.setItem(base + 6, Items.of(Material.RED_CONCRETE)
            .name("<red><bold>Cancel")
            .lore(List.of("<gray>Close without saving."))
            .tag(KitManager.ACTION_KEY, ACTION_CANCEL).build());

        inventory.setItem(base + 3, Items.of(Material.KNOWLEDGE_BOOK)
            .name("<aqua><bold>How this works")
            .lore(List.of(
                "<gray>Click a kit to pick it up,",
                "<gray>click an empty slot to drop it there.",
                "",
                "<gray>Use the arrows to move a kit",
                "<gray>onto another page.",
                "",
                "<yellow>Nothing is saved until you press Save."))
            .tag(KitManager.ACTION_KEY, ACTION_INFO).build());
    }

    /** The item representing a kit inside the layout editor. */
    private static ItemStack marker(Kit kit, int slot) {
        // The KIT_KEY tag holding the kit id is what capturePage reads back; the slot in the lore
        // is the slot at drawing time.
        return Items.of(kit.getIcon())
            .name("<aqua><bold>" + kit.getDisplayName())
            .lore(List.of(
                "<gray>Id: <white>" + kit.getId(),
                "<gray>Slot: <white>" + slot,
                "",
                "<green>Click <gray>to pick up and move"))
            .modelData(kit.getCustomModelData())
            .hideAttributes()
            .tag(KitManager.KIT_KEY, kit.getId())
            .build();
    }
}
