/*
 * Builds the paged kit selection chest for one player. open filters kits with visibleKits, picks
 * the content slots, works out the page count, fills the background, then places kit icons and
 * navigation buttons; this order lets later items overwrite the filler. With automatic layout the
 * kits fill the content slots page by page in sorted order, while manual layout uses each kit's
 * own page and slot. Each icon reflects the player's state for that kit and is tagged with the kit
 * id, while buttons and filler carry an action string.
 */
package me.plugins.lunarkits.gui;

import java.util.ArrayList;
import java.util.List;

import me.plugins.lunarkits.LunarKits;
import me.plugins.lunarkits.managers.CooldownManager;
import me.plugins.lunarkits.managers.KitManager;
import me.plugins.lunarkits.models.Kit;
import me.plugins.lunarkits.utils.Items;
import me.plugins.lunarkits.utils.PapiHook;
import me.plugins.lunarkits.utils.Text;
import me.plugins.lunarkits.utils.TimeUtil;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class KitMenu {

    /**
     * These action strings go on navigation and filler items under KitManager.ACTION_KEY.
     * ACTION_FILLER is also used by the editor's guide book and spacers.
     */
    public static final String ACTION_PREVIOUS = "previous-page";
    public static final String ACTION_NEXT = "next-page";
    public static final String ACTION_CLOSE = "close";
    public static final String ACTION_FILLER = "filler";

    private KitMenu() {
    }

    public static void open(Player player, int requestedPage) {
        LunarKits plugin = LunarKits.getInstance();
        FileConfiguration config = plugin.getConfigManager().getConfig();
        // Rows are clamped to 1-6, so gui.rows 8 gives 6 rows (54 slots) and 0 gives 1 row.
        int rows = Math.max(1, Math.min(6, config.getInt("gui.rows", 5)));
        int size = rows * 9;

        List<Kit> kits = visibleKits(player);
        List<Integer> slots = contentSlots(config, rows);
        boolean automatic = config.getBoolean("gui.auto-layout", true);
        // perPage is at least 1, so the page division never divides by zero.
        int perPage = Math.max(1, slots.size());
        // Example with 5 rows, border and navigation: 21 content slots, so 50 kits give
        // ceil(50/21) = 3 pages. In manual mode the count is the highest page any visible kit
        // uses, and at least 1.
        int pages = automatic ? Math.max(1, (int) Math.ceil(kits.size() / (double) perPage)) : maxPage(kits);
        // The requested page is clamped into 1..pages, so page 0 opens the first page and page 99
        // the last.
        int page = Math.max(1, Math.min(requestedPage, pages));

        String rawTitle = config.getString("gui.title", "<gradient:#08cfeb:#7b5cff><bold>Lunar Kits</bold></gradient>");
        Component title = Text.parse(PapiHook.apply(player, Text.fill(rawTitle, "page", page,
                "pages", pages, "player", player.getName(), "kits", kits.size())));

        MenuHolder holder = new MenuHolder(MenuHolder.Type.MAIN, page, null);
        Inventory inventory = Bukkit.createInventory(holder, size, title);
        holder.setInventory(inventory);

        // Filler goes in first, and the icons and buttons placed afterwards overwrite it.
        fill(config, inventory, size);

        if (automatic) {
            // With 21 per page, page 2 starts at kit index 21 and stops after 21 icons or at the
            // end of the list.
            int start = (page - 1) * perPage;
            for (int i = 0; i < perPage && start + i < kits.size(); i++) {
                inventory.setItem(slots.get(i), icon(player, kits.get(start + i), config));
            }
        } else {
            for (Kit kit : kits) {
                if (kit.getPage() != page) {
                    continue;
                }
                int slot = kit.getSlot();
                // Manual slots outside the chest are skipped.
                if (slot >= 0 && slot < size) {
                    inventory.setItem(slot, icon(player, kit, config));
                }
            }
        }

        addNavigation(config, inventory, size, page, pages);
        player.openInventory(inventory);
    }

    /**
     * Keeps the order of getSorted. A kit is dropped only when gui.hide-no-permission is true, the
     * kit requires a permission and the player lacks it. By default, locked kits stay listed and
     * get a locked icon.
     */
    public static List<Kit> visibleKits(Player player) {
        LunarKits plugin = LunarKits.getInstance();
        boolean hideUnavailable = plugin.getConfigManager().getConfig().getBoolean("gui.hide-no-permission", false);
        List<Kit> visible = new ArrayList<>();
        for (Kit kit : plugin.getKitManager().getSorted()) {
            if (hideUnavailable && kit.isRequirePermission() && !player.hasPermission(kit.getPermission())) {
                continue;
            }
            visible.add(kit);
        }
        return visible;
    }

    private static int maxPage(List<Kit> kits) {
        int max = 1;
        for (Kit kit : kits) {
            max = Math.max(max, kit.getPage());
        }
        return max;
    }

    /**
     * A non-empty gui.content-slots list wins, minus slots outside the chest; if none survive, the
     * computed layout is used. That layout leaves out the bottom row when navigation is on and
     * there are at least 2 rows. With a border and 3+ rows it also skips the top row and the first
     * and last columns, so 5 rows give rows 1-3, columns 1-7, 21 slots.
     */
    private static List<Integer> contentSlots(FileConfiguration config, int rows) {
        int size = rows * 9;
        List<Integer> configured = config.getIntegerList("gui.content-slots");
        if (!configured.isEmpty()) {
            List<Integer> valid = new ArrayList<>();
            for (int slot : configured) {
                if (slot >= 0 && slot < size) {
                    valid.add(slot);
                }
            }
            if (!valid.isEmpty()) {
                return valid;
            }
        }

        boolean hasNavigation = rows >= 2 && config.getBoolean("gui.navigation.enabled", true);
        boolean bordered = config.getBoolean("gui.border", true) && rows >= 3;
        int usableEnd = hasNavigation ? size - 9 : size;
        List<Integer> computed = new ArrayList<>();
        for (int slot = 0; slot < usableEnd; slot++) {
            if (bordered) {
                int column = slot % 9;
                int row = slot / 9;
                if (column == 0 || column == 8 || row == 0) {
                    continue;
                }
            }
            computed.add(slot);
        }
        if (computed.isEmpty()) {
            for (int slot = 0; slot < usableEnd; slot++) {
                computed.add(slot);
            }
        }
        return computed;
    }

    /**
     * Every slot gets the filler unless gui.fill-empty is false or the configured material
     * resolves to air. In either case, unused slots stay empty.
     */
    private static void fill(FileConfiguration config, Inventory inventory, int size) {
        if (!config.getBoolean("gui.fill-empty", true)) {
            return;
        }
        Material material = Items.material(config.getString("gui.filler-material"), Material.GRAY_STAINED_GLASS_PANE);
        if (material.isAir()) {
            return;
        }
        ItemStack filler = Items.of(material).name(config.getString("gui.filler-name", " "))
                .tag(KitManager.ACTION_KEY, ACTION_FILLER).build();
        for (int slot = 0; slot < size; slot++) {
            inventory.setItem(slot, filler);
        }
    }

    /**
     * The size check matches the 2-row minimum in contentSlots, so buttons only go in a bottom row
     * kept free of kits. Previous appears only after page 1, next only before the last page, and
     * close on every page. By default they sit at the left end, right end and middle of the bottom
     * row.
     */
    private static void addNavigation(FileConfiguration config, Inventory inventory, int size, int page, int pages) {
        if (size < 18 || !config.getBoolean("gui.navigation.enabled", true)) {
            return;
        }
        int navSlot = size - 9;
        if (page > 1) {
            button(config, "previous-page", inventory, navSlot, ACTION_PREVIOUS, page, pages);
        }
        if (page < pages) {
            button(config, "next-page", inventory, navSlot + 8, ACTION_NEXT, page, pages);
        }
        button(config, "close", inventory, navSlot + 4, ACTION_CLOSE, page, pages);
    }

    private static void button(FileConfiguration config, String key, Inventory inventory, int defaultSlot,
                               String action, int page, int pages) {
        // Without a gui.navigation.<key> section, every value uses the built-in defaults. With
        // one, enabled false hides the button, and each missing value falls back on its own.
        ConfigurationSection section = config.getConfigurationSection("gui.navigation." + key);
        if (section != null && !section.getBoolean("enabled", true)) {
            return;
        }
        Material fallbackMaterial = switch (action) {
            case ACTION_PREVIOUS, ACTION_NEXT -> Material.ARROW;
            default -> Material.BARRIER;
        };
        Material material = Items.material(section == null ? null : section.getString("material"), fallbackMaterial);
        String name = section == null ? defaultName(action) : section.getString("name", defaultName(action));
        List<String> lore = section == null ? List.of() : section.getStringList("lore");
        int slot = section == null ? defaultSlot : section.getInt("slot", defaultSlot);
        // A configured slot outside the chest is replaced by the default slot rather than skipped.
        if (slot < 0 || slot >= inventory.getSize()) {
            slot = defaultSlot;
        }
        // Lore lines get only page and pages, while the name also gets next and previous; on page
        // 2 these are 3 and 1.
        List<String> filledLore = new ArrayList<>();
        for (String line : lore) {
            filledLore.add(Text.fill(line, "page", page, "pages", pages));
        }
        inventory.setItem(slot, Items.of(material)
                .name(Text.fill(name, "page", page, "pages", pages, "next", page + 1, "previous", page - 1))
                .lore(filledLore).hideAttributes().tag(KitManager.ACTION_KEY, action).build());
    }

    private static String defaultName(String action) {
        return switch (action) {
            case ACTION_PREVIOUS -> "<yellow>« Previous Page";
            case ACTION_NEXT -> "<yellow>Next Page »";
            default -> "<red>Close";
        };
    }

    /**
     * Claimed wins over locked, locked over cooldown, and otherwise the kit is ready. Waiting is
     * never true for a claimed one-time kit or for a player who canBypass. A locked kit shows
     * gui.locked-material instead of its icon, and each status word can be renamed through
     * gui.status.<state>.
     */
    public static ItemStack icon(Player player, Kit kit, FileConfiguration config) {
        LunarKits plugin = LunarKits.getInstance();
        CooldownManager cooldowns = plugin.getCooldownManager();
        boolean unlocked = !kit.isRequirePermission() || player.hasPermission(kit.getPermission());
        boolean claimed = kit.isOneTime() && cooldowns.isPermanentlyClaimed(player.getUniqueId(), kit.getId());
        boolean waiting = !claimed && !cooldowns.canBypass(player)
                && cooldowns.isOnCooldown(player.getUniqueId(), kit.getId());
        boolean ready = unlocked && !waiting && !claimed;

        Material material = unlocked ? kit.getIcon()
                : Items.material(config.getString("gui.locked-material"), Material.BARRIER);
        String status = claimed ? "claimed" : !unlocked ? "locked" : waiting ? "cooldown" : "ready";
        status = config.getString("gui.status." + status, status);

        // Flat name/value pairs handed to Text.fill for the name and for every lore line.
        Object[] placeholders = {
                "kit", kit.getDisplayName(),
                "kit_id", kit.getId(),
                "player", player.getName(),
                "status", status,
                "time", cooldowns.getRemainingFormatted(player.getUniqueId(), kit.getId()),
                "cooldown", TimeUtil.format(cooldowns.getEffectiveCooldown(player, kit)),
                "price", plugin.getEconomyManager().format(kit.getPrice()),
                "items", kit.getTotalItemCount(),
                "permission", kit.getPermission()
        };

        List<String> template = config.getStringList("gui.kit-lore");
        List<String> lore = new ArrayList<>();
        for (String line : template) {
            // A line that is only %description% expands into the kit's description lines, filled
            // with the same placeholders but not passed through PapiHook.
            if (line.trim().equals("%description%")) {
                for (String description : kit.getDescription()) {
                    lore.add(Text.fill(description, placeholders));
                }
                continue;
            }
            // Lines containing %price% are dropped for kits priced 0 or below, and lines
            // containing %time% are dropped unless the player is waiting on a cooldown.
            if ((line.contains("%price%") && kit.getPrice() <= 0D)
                    || (line.contains("%time%") && !waiting)) {
                continue;
            }
            lore.add(PapiHook.apply(player, Text.fill(line, placeholders)));
        }

        String nameTemplate = config.getString("gui.kit-name", "<aqua><bold>%kit%");
        String name = PapiHook.apply(player, Text.fill(nameTemplate, placeholders));
        // The icon glows only when the kit is ready and gui.glow-when-ready is not false. It is
        // tagged with the kit id under KIT_KEY instead of an action.
        return Items.of(material).name(name).lore(lore).modelData(kit.getCustomModelData())
                .glow(ready && config.getBoolean("gui.glow-when-ready", true))
                .hideAttributes().tag(KitManager.KIT_KEY, kit.getId()).build();
    }
}
