/*
 * Exercises the layout editor, where an admin moves kit icons between slots and pages and the
 * positions are saved as page and slot keys in kits.yml. Moves are kept while the arrows switch
 * pages. Only the save button at 40 writes them; cancel at 42 or a plain close leaves the file as
 * it was. The auto-layout button at 38 rewrites that one setting inside config.yml.
 */
package me.plugins.lunarkits;

import static org.bukkit.Material.*;
import static org.bukkit.event.inventory.ClickType.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;

import me.plugins.lunarkits.gui.MenuHolder;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** The layout editor, /lunarkits editormenu: 45 slots, controls at 36 (previous) to 44 (next). */
class LayoutTest extends PluginTestBase {

    private void move(Player player, int from, int to) {
        server.click(player, from, LEFT);
        server.click(player, to, LEFT);
    }

    /**
     * Defaults of page 1 and slot -1 stand for a kit with no saved position.
     */
    private List<Integer> pageAndSlot(String kitId) {
        YamlConfiguration kits = yml("kits.yml");
        return List.of(kits.getInt("kits." + kitId + ".page", 1), kits.getInt("kits." + kitId + ".slot", -1));
    }

    @Test
    void aMovedKitGetsItsSlotOnSaveAndNothingOnCancelOrClose() {
        Player admin = op("Admin");
        run(admin, "/lunarkits editormenu");
        // With no saved slots the kits fill the first slots in id order.
        assertEquals(List.of(0, 1, 2), List.of(slotOf(admin, "starter"), slotOf(admin, "warrior"), slotOf(admin, "welcome")));
        move(admin, 0, 20);
        // Slot 42 cancels, dropping the move to 20.
        server.click(admin, 42, LEFT);
        assertTrue(seen(admin).contains("[LunarKits] Layout editor closed without saving."));
        run(admin, "/lunarkits editormenu");
        // Picks up the starter icon and closes with it on the cursor: no slot is written, and no
        // stone pickaxe ends up in the admin's inventory.
        server.click(admin, 0, LEFT);
        server.close(admin);
        assertEquals(List.of(1, -1), pageAndSlot("starter"));
        assertEquals(0, count(admin, STONE_PICKAXE));

        run(admin, "/lunarkits editormenu");
        move(admin, 0, 20);
        admin.clearReceived();
        server.click(admin, 40, LEFT);
        assertTrue(seen(admin).stream().anyMatch(line -> line.startsWith("[LunarKits] Layout saved: ")));
        assertEquals(List.of(1, 20), pageAndSlot("starter"));
        // Warrior was never moved, yet saving also stores its shown slot 1.
        assertEquals(List.of(1, 1), pageAndSlot("warrior"));

        // Only with auto-layout off does /kits place icons by the saved slots.
        config().set("gui.auto-layout", false);
        run(admin, "/kits");
        assertEquals(20, slotOf(admin, "starter"));
    }

    @Test
    void pageArrowsCarryMovesAcrossPages() {
        // Welcome starts on page 2 slot 0, so it is missing from page 1 (-1).
        run(null, "lunarkits set welcome page 2");
        run(null, "lunarkits set welcome slot 0");
        Player admin = op("Admin");
        run(admin, "/lunarkits editormenu");
        assertEquals(-1, slotOf(admin, "welcome"));
        move(admin, 1, 9);
        server.click(admin, 44, LEFT);
        // The page change takes effect after a tick, so the holder is read only then.
        server.tick(1);
        assertEquals(2, ((MenuHolder) top(admin).getHolder()).getPage());
        assertEquals(0, slotOf(admin, "welcome"));
        move(admin, 0, 5);
        server.click(admin, 36, LEFT);
        server.tick(1);
        // Back on page 1, the unsaved move of warrior to 9 is still shown.
        assertEquals(9, slotOf(admin, "warrior"));
        // Starter rides on the cursor across the page change and is put down in page 2, slot 3.
        server.click(admin, 0, LEFT);
        server.click(admin, 44, LEFT);
        server.tick(1);
        server.click(admin, 3, LEFT);
        server.click(admin, 40, LEFT);

        // One save writes every page's moves: starter and welcome on page 2, warrior on page 1.
        assertEquals(List.of(2, 3), pageAndSlot("starter"));
        assertEquals(List.of(1, 9), pageAndSlot("warrior"));
        assertEquals(List.of(2, 5), pageAndSlot("welcome"));
    }

    @Test
    void autoLayoutButtonRewritesConfigYml() throws Exception {
        Player admin = op("Admin");
        run(admin, "/lunarkits editormenu");
        admin.clearReceived();
        // Slot 38 flips gui.auto-layout, here from true to false.
        server.click(admin, 38, LEFT);
        assertTrue(seen(admin).contains("[LunarKits] gui.auto-layout set to false in config.yml."));
        // The existing line is rewritten inside the gui section with its indentation, and the live
        // config follows.
        assertTrue(Files.readString(dataFile("config.yml").toPath()).contains("\n  auto-layout: false\n"));
        assertFalse(config().getBoolean("gui.auto-layout", true));
        server.tick(1);
        // After a tick the button is redrawn, showing lime dye after this click.
        assertEquals(LIME_DYE, top(admin).getItem(38).getType());

        // A second click sets it back to true in the file.
        server.click(admin, 38, LEFT);
        assertTrue(yml("config.yml").getBoolean("gui.auto-layout", false));
    }
}
