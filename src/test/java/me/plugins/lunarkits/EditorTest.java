/*
 * Drives the kit editor through clicks, drags and closes, then checks what the saved kit gives a
 * new player and what kits.yml holds. Each test opens the editor for one kit with /lunarkits edit.
 * It moves items by raw slot between the 54-slot canvas and the admin's own inventory. It ends
 * with the save button, the cancel button or a plain close. The button row from 45 to 53 also
 * changes cooldown, icon, price and four toggles, and those clicks reach kits.yml without a save
 * click.
 */
package me.plugins.lunarkits;

import static org.bukkit.Material.*;
import static org.bukkit.event.inventory.ClickType.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import me.plugins.lunarkits.gui.MenuHolder;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The kit editor, /lunarkits edit. Raw slot 54 is the admin's inventory slot 9, 81 their hotbar slot 0. */
class EditorTest extends PluginTestBase {

    /**
     * Two left clicks: the first picks up the stack in the first raw slot, the second puts it down
     * in the other.
     */
    private void move(Player player, int from, int to) {
        server.click(player, from, LEFT);
        server.click(player, to, LEFT);
    }

    @Test
    void itemsPutIntoTheCanvasBecomeTheKitOnSave() {
        Player admin = op("Admin");
        // The five diamonds land in hotbar slot 0 (raw 81), which the first move below relies on,
        // and the boots go to main slot 9 (raw 54).
        server.give(admin, DIAMOND, 5);
        admin.getInventory().setItem(9, new ItemStack(GOLDEN_BOOTS));
        run(admin, "/lunarkits edit starter");
        MenuHolder holder = (MenuHolder) top(admin).getHolder();
        assertEquals(MenuHolder.Type.EDIT, holder.getType());
        // The canvas opens with the kit's current items in place: sword and pickaxe in the first
        // two slots, shield in slot 40.
        assertEquals(List.of(STONE_SWORD, STONE_PICKAXE, SHIELD),
                List.of(0, 1, 40).stream().map(slot -> top(admin).getItem(slot).getType()).toList());

        move(admin, 81, 4); // diamonds into the contents
        move(admin, 54, 39); // golden boots into the boots slot
        // Raw 82 is hotbar slot 1, so the pickaxe leaves the kit.
        move(admin, 1, 82); // the stone pickaxe out to the hotbar
        admin.clearReceived();
        // Slot 52 saves. The starter kit held 1 sword + 1 pickaxe + 16 bread + 32 torches + 1
        // shield = 51 items, and 51 + 5 diamonds + 1 boots − 1 pickaxe = 56.
        server.click(admin, 52, LEFT);
        assertEquals(List.of("[LunarKits] Saved Starter with 56 item(s)."), seen(admin));
        // Saving also closes the editor, so the top inventory no longer has a menu holder.
        assertNull(top(admin).getHolder());

        Player steve = join("Steve");
        run(steve, "/kit starter");
        // The new contents reach a player: no pickaxe, five diamonds, and the boots worn in armour
        // index 0, the boots slot.
        assertEquals(List.of(1, 0, 5), List.of(count(steve, STONE_SWORD), count(steve, STONE_PICKAXE), count(steve, DIAMOND)));
        assertEquals(GOLDEN_BOOTS, steve.getInventory().getArmorContents()[0].getType());
    }

    @Test
    void closingSavesTheCanvasButCancelLeavesTheContents() {
        Player admin = op("Admin");
        server.give(admin, DIAMOND, 5);
        run(admin, "/lunarkits edit welcome");
        // All five diamonds go onto the cursor.
        server.click(admin, 81, LEFT);
        admin.clearReceived();
        server.drag(admin, 2, 3); // two diamonds each, one stays on the cursor
        // A plain close still saves: the kit's two golden apples plus the four dragged diamonds
        // make 6, in 3 stacks, so the items list has 3 entries.
        server.close(admin);
        assertEquals(List.of("[LunarKits] Saved Welcome Gift with 6 item(s)."), seen(admin));
        assertEquals(3, yml("kits.yml").getList("kits.welcome.items").size());

        run(admin, "/lunarkits edit welcome");
        move(admin, 0, 60); // the golden apples out, then cancel
        admin.clearReceived();
        // Slot 53 cancels, so the apples moved out just before stay in the kit, as the claim below
        // shows.
        server.click(admin, 53, LEFT);
        assertEquals(List.of("[LunarKits] Closed the editor; the contents of Welcome Gift were not changed."), seen(admin));
        Player steve = join("Steve");
        run(steve, "/kit welcome");
        assertEquals(List.of(2, 4 + 1 /* the kit's give command */), List.of(count(steve, GOLDEN_APPLE), count(steve, DIAMOND)));
    }

    @Test
    void buttonsChangeCooldownPriceIconAndToggles() {
        Player admin = op("Admin");
        run(admin, "/lunarkits edit warrior");
        admin.clearReceived();
        // Slot 45 is the cooldown button; after this left click the message reads 1d 10s, which is
        // 86410 seconds.
        server.click(admin, 45, LEFT);
        assertTrue(seen(admin).contains("[LunarKits] Cooldown of warrior set to 1d 10s."));
        // This shift-right click takes the 3600 off the 86410 checked further down.
        server.click(admin, 45, SHIFT_RIGHT);
        // The two price clicks together leave 1350 in kits.yml.
        server.click(admin, 47, LEFT);
        server.click(admin, 47, SHIFT_LEFT);
        // An item held on the cursor and clicked onto slot 46 becomes the icon, and the cursor
        // still holds the emerald afterwards.
        admin.setItemOnCursor(new ItemStack(EMERALD));
        server.click(admin, 46, LEFT);
        // Slots 48 to 51 flip require-permission, one-time, clear-inventory and announce, each
        // shown as gray dye when off and lime dye when on.
        for (int slot = 48; slot <= 51; slot++) {
            server.click(admin, slot, LEFT);
        }
        assertEquals(EMERALD, admin.getItemOnCursor().getType());
        assertEquals(MenuHolder.Type.EDIT, ((MenuHolder) top(admin).getHolder()).getType());
        assertEquals(List.of(EMERALD, GRAY_DYE, LIME_DYE, LIME_DYE, LIME_DYE),
                List.of(46, 48, 49, 50, 51).stream().map(slot -> top(admin).getItem(slot).getType()).toList());

        // Read straight from disk: no save click came after the button clicks.
        YamlConfiguration kits = yml("kits.yml");
        assertEquals(86410 - 3600, kits.getLong("kits.warrior.cooldown", 0));
        assertEquals(1350, kits.getDouble("kits.warrior.price", 0));
        assertEquals("EMERALD", kits.getString("kits.warrior.icon"));
        assertEquals(List.of(false, true, true, true), List.of(kits.getBoolean("kits.warrior.require-permission", true),
                kits.getBoolean("kits.warrior.one-time", false), kits.getBoolean("kits.warrior.clear-inventory", false),
                kits.getBoolean("kits.warrior.announce", false)));

        // A middle click on the cooldown or price button removes the key from kits.yml altogether.
        server.click(admin, 45, MIDDLE);
        server.click(admin, 47, MIDDLE);
        kits = yml("kits.yml");
        assertFalse(kits.contains("kits.warrior.cooldown"));
        assertFalse(kits.contains("kits.warrior.price"));
    }
}
