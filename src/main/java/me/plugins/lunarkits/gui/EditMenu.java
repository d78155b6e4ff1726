/*
 * Builds the kit editor chest for one kit and copies its layout back. open lays the kit's stored
 * items, armour and off-hand into the top 41 slots, adds a guide book and spacers, then draws the
 * bottom-row controls through refreshControls. The MenuHolder records the EDIT type and the kit
 * id, which ties the inventory to that kit. capture reads the same slot layout back into the kit
 * and calls the kit manager's save. returnContents gives the items in the editable slots to the
 * player. step and priceStep turn config values into the increments shown on the cooldown and
 * price buttons.
 */
package me.plugins.lunarkits.gui;

import java.util.ArrayList;
import java.util.List;

import me.plugins.lunarkits.LunarKits;
import me.plugins.lunarkits.managers.KitManager;
import me.plugins.lunarkits.models.Kit;
import me.plugins.lunarkits.utils.Items;
import me.plugins.lunarkits.utils.Messages;
import me.plugins.lunarkits.utils.Text;
import me.plugins.lunarkits.utils.TimeUtil;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The editor uses a 54-slot chest so admins can rearrange a kit by dragging items.
 * Slots 0-40 hold the kit's contents, armour and off-hand; the bottom row holds the controls.
 */
public final class EditMenu {

    /**
     * Six rows of nine. The four armour slots and the off-hand sit in the fifth row, directly
     * after the 36 content slots.
     */
    public static final int SIZE = 54;
    /**
     * Inclusive upper bound of the slots whose items belong to the kit. returnContents walks slots
     * 0 through this value, so it covers contents, armour and off-hand but no control.
     */
    public static final int LAST_EDITABLE_SLOT = 40;
    public static final int SLOT_HELMET = 36;
    public static final int SLOT_CHESTPLATE = 37;
    public static final int SLOT_LEGGINGS = 38;
    public static final int SLOT_BOOTS = 39;
    public static final int SLOT_OFFHAND = 40;
    /**
     * Private because the guide book is for display only. It carries the filler action tag, not an
     * edit action.
     */
    private static final int SLOT_GUIDE = 41;
    public static final int SLOT_COOLDOWN = 45;
    public static final int SLOT_ICON = 46;
    public static final int SLOT_PRICE = 47;
    public static final int SLOT_REQUIRE_PERMISSION = 48;
    public static final int SLOT_ONE_TIME = 49;
    public static final int SLOT_CLEAR_INVENTORY = 50;
    public static final int SLOT_ANNOUNCE = 51;
    public static final int SLOT_SAVE = 52;
    public static final int SLOT_CANCEL = 53;

    /**
     * Each ACTION_ value is stored on its matching control item under KitManager.ACTION_KEY, one
     * per bottom-row slot from 45 to 53.
     */
    public static final String ACTION_COOLDOWN = "edit-cooldown";
    public static final String ACTION_ICON = "edit-icon";
    public static final String ACTION_PRICE = "edit-price";
    public static final String ACTION_REQUIRE_PERMISSION = "edit-require-permission";
    public static final String ACTION_ONE_TIME = "edit-one-time";
    public static final String ACTION_CLEAR_INVENTORY = "edit-clear-inventory";
    public static final String ACTION_ANNOUNCE = "edit-announce";
    public static final String ACTION_SAVE = "edit-save";
    public static final String ACTION_CANCEL = "edit-cancel";

    private EditMenu() {
    }

    public static void open(Player player, Kit kit) {
        LunarKits plugin = LunarKits.getInstance();
        FileConfiguration config = plugin.getConfigManager().getConfig();

        Component title = Text.parse(Text.fill(config.getString("gui.edit-title", "<dark_gray>Editing: <white>%kit%"),
                "kit", kit.getDisplayName(), "kit_id", kit.getId()));
        // Page is fixed at 1, and the kit id is kept on the holder so the inventory stays tied to
        // the kit being edited.
        MenuHolder holder = new MenuHolder(MenuHolder.Type.EDIT, 1, kit.getId());
        Inventory inventory = Bukkit.createInventory(holder, SIZE, title);
        // The holder is passed into createInventory, so the inventory can only be attached to it
        // afterwards.
        holder.setInventory(inventory);

        // Contents are packed. Null and air stacks are skipped without advancing slot, so a stored
        // list with gaps opens with its items in consecutive slots. The loop stops once 36 stacks
        // are placed. Clones mean that dragging items in the chest does not change the kit's own
        // stacks before capture runs.
        int slot = 0;
        for (ItemStack stack : kit.getItems()) {
            if (slot >= 36) {
                break;
            }
            if (stack != null && !stack.getType().isAir()) {
                inventory.setItem(slot++, stack.clone());
            }
        }

        // The armour array runs boots first: index 0 is boots and 3 is helmet, the reverse of
        // slots 36 to 39. The indexes are therefore mapped one by one, and copy turns air into an
        // empty slot.
        ItemStack[] armour = kit.getArmor();
        inventory.setItem(SLOT_HELMET, copy(armour[3]));
        inventory.setItem(SLOT_CHESTPLATE, copy(armour[2]));
        inventory.setItem(SLOT_LEGGINGS, copy(armour[1]));
        inventory.setItem(SLOT_BOOTS, copy(armour[0]));
        inventory.setItem(SLOT_OFFHAND, copy(kit.getOffHand()));
        // The lore counts slots from one, so "Slot 37" in the text is SLOT_HELMET (36) and "Slot
        // 41" is SLOT_OFFHAND (40). It carries the same filler tag as the spacers.
        inventory.setItem(SLOT_GUIDE, Items.of(Material.KNOWLEDGE_BOOK).name("<aqua><bold>Layout guide").lore(List.of(
                "<gray>Rows 1-4 <dark_gray>- <white>kit contents",
                "<gray>Slot 37 <dark_gray>- <white>helmet",
                "<gray>Slot 38 <dark_gray>- <white>chestplate",
                "<gray>Slot 39 <dark_gray>- <white>leggings",
                "<gray>Slot 40 <dark_gray>- <white>boots",
                "<gray>Slot 41 <dark_gray>- <white>off-hand",
                "",
                "<yellow>Contents save when you close this window.")).tag(KitManager.ACTION_KEY, KitMenu.ACTION_FILLER).build());

        ItemStack spacer = Items.of(Items.material(config.getString("gui.filler-material"), Material.GRAY_STAINED_GLASS_PANE))
                .name(config.getString("gui.filler-name", " ")).tag(KitManager.ACTION_KEY, KitMenu.ACTION_FILLER).build();
        // Slots 42 to 44 are the fifth-row slots left over after the armour, off-hand and guide
        // book.
        for (int i = 42; i <= 44; i++) {
            inventory.setItem(i, spacer);
        }

        refreshControls(inventory, kit);
        player.openInventory(inventory);
        Messages.send(player, "editor-opened", "kit", kit.getDisplayName(), "kit_id", kit.getId());
        // The template hint is sent only when editor.return-items-on-close is false, which is also
        // the value used when the key is absent.
        if (!config.getBoolean("editor.return-items-on-close", false)) {
            Messages.send(player, "editor-template-hint");
        }
    }

    /**
     * Redraws only slots 45 to 53, so it can run again on an open editor after a setting changes
     * without disturbing the items arranged above.
     */
    public static void refreshControls(Inventory inventory, Kit kit) {
        LunarKits plugin = LunarKits.getInstance();
        // An inheriting kit shows settings.default-cooldown, parsed by TimeUtil.parseSeconds with
        // 10 as its second argument and wrapped as "default (...)". Any other kit shows its own
        // cooldown seconds, formatted.
        String effectiveCooldown = kit.inheritsCooldown()
                ? "default (" + TimeUtil.format(TimeUtil.parseSeconds(plugin.getConfigManager().getConfig().get("settings.default-cooldown"), 10L)) + ")"
                : TimeUtil.format(kit.getCooldownSeconds());
        inventory.setItem(SLOT_COOLDOWN, Items.of(Material.CLOCK).name("<gold><bold>Cooldown").lore(List.of(
                "<gray>Current: <white>" + effectiveCooldown,
                "",
                "<green>Left-click <gray>+" + step(false),
                "<green>Right-click <gray>-" + step(false),
                "<green>Shift+Left <gray>+" + step(true),
                "<green>Shift+Right <gray>-" + step(true),
                "<green>Middle-click <gray>use the config default")).tag(KitManager.ACTION_KEY, ACTION_COOLDOWN).build());

        inventory.setItem(SLOT_ICON, Items.of(kit.getIcon()).name("<aqua><bold>Menu icon").lore(List.of(
                "<gray>Current: <white>" + kit.getIcon().name(),
                "",
                "<green>Click holding an item <gray>use that material",
                "<green>Click with an empty cursor <gray>use the item in your hand",
                "<green>Right-click <gray>reset to CHEST",
                "",
                "<dark_gray>Nothing is taken from you.")).modelData(kit.getCustomModelData()).hideAttributes()
                .tag(KitManager.ACTION_KEY, ACTION_ICON).build());

        // The steps are cast to int for display, so a step of 100.0 shows as +100 rather than
        // +100.0. The list is mutable because a warning is appended when the economy is not
        // enabled.
        List<String> priceLore = new ArrayList<>(List.of(
                "<gray>Current: <gold>" + plugin.getEconomyManager().format(kit.getPrice()),
                "",
                "<green>Left-click <gray>+" + (int) priceStep(false),
                "<green>Right-click <gray>-" + (int) priceStep(false),
                "<green>Shift+Left <gray>+" + (int) priceStep(true),
                "<green>Shift+Right <gray>-" + (int) priceStep(true),
                "<green>Middle-click <gray>make it free"));
        if (!plugin.getEconomyManager().isEnabled()) {
            priceLore.add("");
            priceLore.add("<red>No Vault economy is active, so this is ignored.");
        }
        inventory.setItem(SLOT_PRICE, Items.of(Material.GOLD_INGOT).name("<gold><bold>Price").lore(priceLore).tag(KitManager.ACTION_KEY, ACTION_PRICE).build());

        // Each boolean setting becomes a toggle built by the same helper. Only the permission
        // toggle lists extra data, the permission node.
        inventory.setItem(SLOT_REQUIRE_PERMISSION, toggle("Require permission", kit.isRequirePermission(),
                List.of("<gray>Node: <white>" + kit.getPermission(), "<dark_gray>Off makes the kit public."), ACTION_REQUIRE_PERMISSION));
        inventory.setItem(SLOT_ONE_TIME, toggle("One-time kit", kit.isOneTime(),
                List.of("<dark_gray>Claimable once, ever."), ACTION_ONE_TIME));
        inventory.setItem(SLOT_CLEAR_INVENTORY, toggle("Clear inventory first", kit.isClearInventory(),
                List.of("<dark_gray>Wipes the player before handing the kit over."), ACTION_CLEAR_INVENTORY));
        inventory.setItem(SLOT_ANNOUNCE, toggle("Announce claims", kit.isAnnounce(),
                List.of("<dark_gray>Broadcasts to the whole server."), ACTION_ANNOUNCE));

        inventory.setItem(SLOT_SAVE, Items.of(Material.LIME_CONCRETE).name("<green><bold>Save & close").lore(List.of(
                "<gray>Writes the contents above into <white>" + kit.getId() + "<gray>.",
                "<dark_gray>Closing the window normally does the same.")).tag(KitManager.ACTION_KEY, ACTION_SAVE).build());
        inventory.setItem(SLOT_CANCEL, Items.of(Material.RED_CONCRETE).name("<red><bold>Cancel").lore(List.of(
                "<gray>Closes without touching the kit's contents.",
                "<dark_gray>Button changes above are already saved.")).tag(KitManager.ACTION_KEY, ACTION_CANCEL).build());
    }

    /**
     * Reads the editor back in the layout open used. Non-air stacks from slots 0-35 are taken in
     * slot order, so empty slots drop out and the list comes back packed. Armour is then remapped
     * into boots-first order, followed by the off-hand. KitManager.save is called last, after
     * every field is set.
     */
    public static void capture(Kit kit, Inventory inventory) {
        List<ItemStack> items = new ArrayList<>();
        for (int slot = 0; slot < 36; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack == null || stack.getType().isAir()) {
                continue;
            }
            items.add(stack.clone());
        }
        kit.setItems(items);
        ItemStack[] armour = new ItemStack[4];
        armour[0] = copy(inventory.getItem(SLOT_BOOTS));
        armour[1] = copy(inventory.getItem(SLOT_LEGGINGS));
        armour[2] = copy(inventory.getItem(SLOT_CHESTPLATE));
        armour[3] = copy(inventory.getItem(SLOT_HELMET));
        kit.setArmor(armour);
        kit.setOffHand(copy(inventory.getItem(SLOT_OFFHAND)));
        LunarKits.getInstance().getKitManager().save();
    }

    /**
     * Gives a clone of each non-air stack in slots 0 to 40 to the player. addItem returns the
     * stacks that did not fit, and each of those is dropped at the player's location. The chest
     * itself is left unchanged.
     */
    public static void returnContents(Player player, Inventory inventory) {
        for (int slot = 0; slot <= LAST_EDITABLE_SLOT; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack == null || stack.getType().isAir()) {
                continue;
            }
            player.getInventory().addItem(stack.clone()).values().forEach(item ->
                    player.getWorld().dropItemNaturally(player.getLocation(), item));
        }
    }

    /**
     * Reads editor.cooldown-step or editor.cooldown-step-large, which default to 10 and 3600. Any
     * value below 1 is raised to 1, so a configured 0 or -5 still gives a step of 1.
     */
    public static long step(boolean large) {
        FileConfiguration config = LunarKits.getInstance().getConfigManager().getConfig();
        return Math.max(1L, config.getLong(large ? "editor.cooldown-step-large" : "editor.cooldown-step", large ? 3600L : 10L));
    }

    /**
     * Follows the same pattern as step, with editor.price-step and editor.price-step-large
     * defaulting to 100 and 1000. The value is read as a long, floored at 1 and returned as a
     * double.
     */
    public static double priceStep(boolean large) {
        FileConfiguration config = LunarKits.getInstance().getConfigManager().getConfig();
        return Math.max(1L, config.getLong(large ? "editor.price-step-large" : "editor.price-step", large ? 1000L : 100L));
    }

    /**
     * Builds an on/off button: lime dye and a green name when value is true, gray dye and a red
     * name otherwise. The lore holds the state line, a blank line, the extra lines, another blank
     * line and the click hint.
     */
    private static ItemStack toggle(String label, boolean value, List<String> extra, String action) {
        List<String> lore = new ArrayList<>();
        lore.add("<gray>Currently: " + (value ? "<green>on" : "<red>off"));
        lore.add("");
        lore.addAll(extra);
        lore.add("");
        lore.add("<green>Click <gray>to toggle");
        Material material = value ? Material.LIME_DYE : Material.GRAY_DYE;
        return Items.of(material).name((value ? "<green><bold>" : "<red><bold>") + label)
                .lore(lore).tag(KitManager.ACTION_KEY, action).build();
    }

    /**
     * Null and any air type become null, and anything else is cloned, so the kit and the chest
     * never hold the same stack object.
     */
    private static ItemStack copy(ItemStack stack) {
        return stack == null || stack.getType().isAir() ? null : stack.clone();
    }
}
