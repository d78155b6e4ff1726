/*
 * Tests the player-facing /kits menu and the kit preview, found through the open inventory's
 * MenuHolder. It covers icon text and glint for each status, left click to claim, and right click
 * or /lunarkits preview to preview. It also covers the page and close buttons. Icons are found by
 * the kit id in each item's persistent data, not by fixed slots.
 */
package me.plugins.lunarkits;

import static org.bukkit.Material.*;
import static org.bukkit.event.inventory.ClickType.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import me.plugins.lunarkits.gui.MenuHolder;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.server.StandinServer;

/** The /kits menu and the kit preview. */
class MenuTest extends PluginTestBase {

    /**
     * Relies on the kit being on the shown page; otherwise slotOf returns -1.
     */
    private String icon(Player player, String kitId) {
        return StandinServer.describe(top(player).getItem(slotOf(player, kitId)));
    }

    /**
     * Null whenever the top inventory is not a plugin menu, as after a claim or the close button
     * shuts it.
     */
    private MenuHolder holder(Player player) {
        return top(player).getHolder() instanceof MenuHolder holder ? holder : null;
    }

    @Test
    void iconsShowStatusAndAClickClaims() {
        // A zero click cooldown lets the back-to-back clicks below all go through.
        config().set("gui.click-cooldown-ms", 0);
        Player steve = join("Steve");
        // Claiming welcome first makes its icon show Already claimed.
        run(steve, "/kit welcome");
        run(steve, "/kits");
        assertEquals(MenuHolder.Type.MAIN, holder(steve).getType());
        assertTrue(icon(steve, "starter").contains("Status: Ready"));
        // A ready kit's icon carries a glint; once on cooldown it loses it.
        assertTrue(icon(steve, "starter").endsWith("(glint)"));
        // A locked kit is drawn as a barrier under its own name.
        assertTrue(icon(steve, "warrior").startsWith("BARRIER x1 \"Warrior\""));
        assertTrue(icon(steve, "warrior").contains("Status: Locked"));
        assertTrue(icon(steve, "welcome").contains("Status: Already claimed"));
        steve.clearReceived();

        server.click(steve, slotOf(steve, "warrior"), LEFT);
        assertEquals("[LunarKits] You don't have permission to claim Warrior.", seen(steve).get(0));
        assertEquals(MenuHolder.Type.MAIN, holder(steve).getType());
        // A refused claim keeps the menu open and does not hand the icon to the cursor.
        assertTrue(steve.getItemOnCursor().getType().isAir());

        server.click(steve, slotOf(steve, "starter"), LEFT);
        assertEquals("[LunarKits] You claimed Starter.", seen(steve).get(0));
        // A successful claim closes the menu.
        assertNull(holder(steve));
        assertEquals(1, count(steve, STONE_SWORD));

        run(steve, "/kits");
        assertTrue(icon(steve, "starter").contains("Status: On cooldown"));
        assertTrue(icon(steve, "starter").contains("Ready in: "));
        assertFalse(icon(steve, "starter").endsWith("(glint)"));
    }

    @Test
    void pageButtonsMoveBetweenPagesAndCloseClosesTheMenu() {
        // Only slot 13 holds kits, so each of the three kits gets its own page.
        config().set("gui.content-slots", List.of(13));
        Player steve = join("Steve");
        run(steve, "/kits");
        assertEquals(13, slotOf(steve, "starter"));
        // On page 1 a gray pane sits where the previous-page button would be, and on the last page
        // one sits where the next-page button would be.
        assertEquals(GRAY_STAINED_GLASS_PANE, top(steve).getItem(36).getType());

        server.click(steve, 44, LEFT);
        assertEquals(2, holder(steve).getPage());
        assertEquals(13, slotOf(steve, "warrior"));
        server.click(steve, 44, LEFT);
        assertEquals(13, slotOf(steve, "welcome"));
        assertEquals(GRAY_STAINED_GLASS_PANE, top(steve).getItem(44).getType());
        server.click(steve, 36, LEFT);
        assertEquals(2, holder(steve).getPage());
        // A page past the end is clamped to the last one, page 3.
        run(steve, "/kits 9");
        assertEquals(3, holder(steve).getPage());

        server.click(steve, 40, LEFT);
        assertNull(holder(steve));
        // The menu's arrow and barrier items never reach the player's inventory.
        assertEquals(0, count(steve, ARROW) + count(steve, BARRIER));
    }

    @Test
    void rightClickPreviewsAKitWithoutClaimingIt() {
        Player steve = join("Steve");
        run(steve, "/kits");
        // Right click opens the preview instead of claiming.
        server.click(steve, slotOf(steve, "starter"), RIGHT);

        assertEquals(List.of("[LunarKits] Previewing Starter."), seen(steve));
        assertEquals(MenuHolder.Type.PREVIEW, holder(steve).getType());
        assertEquals("starter", holder(steve).getKitId());
        Inventory top = top(steve);
        // Contents fill the first slots in kit order and the off-hand item sits at 22.
        assertEquals(List.of("STONE_SWORD x1", "STONE_PICKAXE x1", "BREAD x16", "TORCH x32", "empty"),
                List.of(0, 1, 2, 3, 4).stream().map(slot -> StandinServer.describe(top.getItem(slot))).toList());
        assertEquals(SHIELD, top.getItem(22).getType());
        assertEquals(0, count(steve, STONE_SWORD));
    }

    @Test
    void commandPreviewShowsArmourAndNothingCanBeTakenOrPutIn() {
        Player admin = op("Admin");
        run(admin, "/lunarkits preview warrior");
        Inventory top = top(admin);
        assertEquals(MenuHolder.Type.PREVIEW, holder(admin).getType());
        // Armour fills 18 to 21, boots first and helmet last.
        assertEquals(List.of(IRON_SWORD, COOKED_BEEF, IRON_BOOTS, IRON_LEGGINGS, IRON_CHESTPLATE, IRON_HELMET),
                List.of(0, 1, 18, 19, 20, 21).stream().map(slot -> top.getItem(slot).getType()).toList());
        // Warrior has no off-hand item, so 22 shows a named light gray pane.
        assertEquals("LIGHT_GRAY_STAINED_GLASS_PANE x1 \"No Off-hand\"", StandinServer.describe(top.getItem(22)));

        // Neither left nor right clicks take an item out of the preview.
        server.click(admin, 0, LEFT);
        server.click(admin, 21, RIGHT);
        assertTrue(admin.getItemOnCursor().getType().isAir());
        assertEquals(IRON_SWORD, top.getItem(0).getType());
        assertEquals(IRON_HELMET, top.getItem(21).getType());

        // Neither a drag nor a click places the dirt in the preview.
        admin.setItemOnCursor(new ItemStack(DIRT, 4));
        server.drag(admin, 5, 6);
        server.click(admin, 7, LEFT);
        assertEquals(List.of(), List.of(5, 6, 7).stream().filter(slot -> top.getItem(slot) != null).toList());

        // Slot 26 closes the preview.
        server.click(admin, 26, LEFT);
        assertNull(holder(admin));
    }
}
