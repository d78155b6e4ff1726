/*
 * Opens a view of one kit, with cloned copies of its content items filling the top rows. The
 * bottom row shows the four armor pieces, the off-hand, a summary book and a close button, and
 * empty armor or off-hand positions get a labelled glass pane. Cloning keeps the kit's own stacks
 * out of the inventory.
 */
package me.plugins.lunarkits.gui;

import java.util.List;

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

/** A read-only view of everything inside a kit. */
public final class PreviewMenu {

    private PreviewMenu() {
    }

    public static void open(Player player, Kit kit) {
        LunarKits plugin = LunarKits.getInstance();
        FileConfiguration cfg = plugin.getConfigManager().getConfig();

        // The row count is content rows plus one control row, clamped to 3..6; 20 items give 3
        // content rows and 4 rows in all. Null or air entries still count toward this size.
        int contentRows = (int) Math.ceil(kit.getItems().size() / 9.0);
        int rows = Math.max(3, Math.min(6, contentRows + 1));
        int size = rows * 9;

        Component title = Text.parse(Text.fill(
            cfg.getString("gui.preview-title", "<gray>Preview: <white>%kit%"),
            "kit", kit.getDisplayName(), "kit_id", kit.getId()));

        MenuHolder holder = new MenuHolder(MenuHolder.Type.PREVIEW, 1, kit.getId());
        Inventory inventory = Bukkit.createInventory(holder, size, title);
        holder.setInventory(inventory);

        int slot = 0;
        for (ItemStack item : kit.getItems()) {
            // The slot only advances for real items, so empty entries leave no gaps; anything
            // beyond the kit area is cut off.
            if (slot >= size - 9) {
                break;
            }
            if (item == null || item.getType().isAir()) {
                continue;
            }
            inventory.setItem(slot++, item.clone());
        }

        int base = size - 9;
        String[] armorLabels = {"Boots", "Leggings", "Chestplate", "Helmet"};
        // Armor indexes 0..3 are shown as Boots, Leggings, Chestplate and Helmet in slots
        // base..base+3.
        for (int i = 0; i < 4; i++) {
            ItemStack piece = kit.getArmor()[i];
            if (piece == null || piece.getType().isAir()) {
                inventory.setItem(base + i, Items.of(Material.LIGHT_GRAY_STAINED_GLASS_PANE)
                    .name("<dark_gray>No " + armorLabels[i]).build());
            } else {
                inventory.setItem(base + i, piece.clone());
            }
        }

        ItemStack offHand = kit.getOffHand();
        inventory.setItem(base + 4, (offHand == null || offHand.getType().isAir())
            ? Items.of(Material.LIGHT_GRAY_STAINED_GLASS_PANE).name("<dark_gray>No Off-hand").build()
            : offHand.clone());

        // Only the close button carries an action tag; slots 5 and 7 stay empty and the summary
        // book has no tag.
        inventory.setItem(base + 8, Items.of(Material.BARRIER)
            .name(cfg.getString("gui.navigation.close.name", "<red>Close"))
            .tag(KitManager.ACTION_KEY, KitMenu.ACTION_CLOSE).build());

        inventory.setItem(base + 6, Items.of(Material.BOOK)
            .name("<aqua><bold>" + kit.getDisplayName())
            .lore(List.of(
                "<gray>Items: <white>" + kit.getTotalItemCount(),
                "<gray>XP levels: <white>" + kit.getXpLevels(),
                "<gray>Effects: <white>" + kit.getEffects().size(),
                "<gray>Commands: <white>" + kit.getCommands().size()))
            .build());

        player.openInventory(inventory);
        Messages.send(player, "preview-opened", "kit", kit.getDisplayName());
    }
}
