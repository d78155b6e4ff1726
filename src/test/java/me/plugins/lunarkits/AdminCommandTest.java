/*
 * Drives the /lunarkits admin subcommands and the tab completion of /lunarkits and /kit through
 * the base class helpers. run issues a command as a player, or as the console when passed null,
 * and seen and console return the messages received since the last read. yml reads a data file
 * back so that the stored values can be checked. The kits starter, warrior and welcome are already
 * present and serve as fixtures alongside the kits each test creates.
 */
package me.plugins.lunarkits;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The /lunarkits subcommands and the tab completion of /lunarkits and /kit. */
class AdminCommandTest extends PluginTestBase {

    /**
     * create snapshots the admin's whole inventory, armour included. Here that is 1 sword + 16
     * arrows + 1 helmet = 18 items, stored under the lower-cased id pvp.
     */
    @Test
    void createAndItemsTakeTheAdminsInventory() {
        Player admin = op("Admin");
        server.give(admin, DIAMOND_SWORD, 1);
        server.give(admin, ARROW, 16);
        // Slot 39 of a player inventory is the helmet slot, so this checks that create copies
        // armour as well as storage items; the claim later puts the helmet back at armour index 3.
        admin.getInventory().setItem(39, new ItemStack(GOLDEN_HELMET));

        run(admin, "/lunarkits create PvP");
        assertEquals(List.of("[LunarKits] Created the kit pvp with 18 item(s)."), seen(admin));
        assertEquals("DIAMOND_SWORD", yml("kits.yml").getString("kits.pvp.icon"));
        // Running create on an existing id overwrites the kit and reports "Updated" instead of
        // refusing.
        run(admin, "/lunarkits create pvp");
        assertEquals(List.of("[LunarKits] Updated the kit pvp with 18 item(s)."), seen(admin));

        Player steve = join("Steve");
        server.setPermission(steve, "lunarkits.kit.pvp", true);
        run(steve, "/kit pvp");
        assertEquals(List.of(1, 16, 1), List.of(count(steve, DIAMOND_SWORD), count(steve, ARROW), count(steve, GOLDEN_HELMET)));
        assertEquals(GOLDEN_HELMET, steve.getInventory().getArmorContents()[3].getType());

        // items replaces the kit's contents with the admin's current inventory, so after the clear
        // it holds only the 5 cobblestone.
        admin.getInventory().clear();
        server.give(admin, COBBLESTONE, 5);
        run(admin, "/lunarkits items pvp");
        assertEquals(List.of("[LunarKits] The kit pvp now holds 5 item(s)."), seen(admin));
        // -f is needed because the player is still on the pvp cooldown from the claim above. The
        // sword count staying at 1 shows the new contents no longer include it.
        run(null, "lunarkits give Steve pvp -f");
        assertEquals(5, count(steve, COBBLESTONE));
        assertEquals(1, count(steve, DIAMOND_SWORD));
    }

    @Test
    void createemptySetIconInfoListAndDelete() {
        run(null, "lunarkits createempty gear");
        run(null, "lunarkits set gear price 75");
        run(null, "lunarkits set gear cooldown 2h");
        run(null, "lunarkits set gear one-time true");
        run(null, "lunarkits icon gear diamond");
        assertEquals(List.of("[LunarKits] Created the kit gear with 0 item(s).",
                "[LunarKits] Set price of gear to 75.", "[LunarKits] Set cooldown of gear to 2h.",
                "[LunarKits] Set one-time of gear to true.", "[LunarKits] Set icon of gear to DIAMOND."), console());
        // The cooldown text "2h" is stored as seconds: 2 × 3600 = 7200.
        assertEquals(7200, yml("kits.yml").getLong("kits.gear.cooldown", 0));

        // Bad values are reported and leave the kit as it was; info below still shows price 75 and
        // icon DIAMOND.
        run(null, "lunarkits set gear price lots");
        run(null, "lunarkits icon gear nonsense");
        assertEquals(List.of("[LunarKits] lots is not a valid number.", "[LunarKits] No material found for nonsense."),
                console());

        run(null, "lunarkits info gear");
        assertEquals(List.of("[LunarKits] Kit gear:", "[LunarKits] Id: gear",
                "[LunarKits] Permission: lunarkits.kit.gear (required: true)", "[LunarKits] Cooldown: 2h",
                "[LunarKits] Price: 75.00", "[LunarKits] Icon: DIAMOND | page 1 | slot auto",
                "[LunarKits] Contents: 0 items, 0 effects, 0 commands",
                "[LunarKits] Flags: one-time=true, clear-inventory=false, announce=false"), console());

        run(null, "lunarkits list");
        // Lines come in id order. "cooldown default" marks welcome as inheriting
        // settings.default-cooldown, and the prices print with two decimals.
        assertEquals(List.of("[LunarKits] Kits (4):",
                "[LunarKits] - gear | items 0 | cooldown 2h | price 75.00 | one-time",
                "[LunarKits] - starter | items 51 | cooldown 1h",
                "[LunarKits] - warrior | items 13 | cooldown 1d | price 250.00",
                "[LunarKits] - welcome | items 2 | cooldown default | one-time"), console());

        run(null, "lunarkits delete gear");
        assertEquals(List.of("[LunarKits] Deleted the kit gear."), console());
        // delete removes the kit's whole section from kits.yml, not only its in-memory entry.
        assertFalse(yml("kits.yml").contains("kits.gear"));
    }

    @Test
    void helpUnknownSubcommandAndNonAdmins() {
        run(null, "lunarkits help");
        List<String> help = console();
        // The help has 20 lines and an unprefixed header. A bare /lunarkits prints the same help,
        // as the next comparison shows.
        assertEquals(20, help.size());
        assertEquals("LunarKits commands", help.get(0));
        assertTrue(help.contains("/lunarkits give <player|*> <kit> [-f] - give a kit, -f skips the checks"));
        run(null, "lunarkits");
        assertEquals(help, console());

        run(null, "lunarkits Frobnicate");
        assertEquals(List.of("[LunarKits] Unknown subcommand Frobnicate. Try /lunarkits help."), console());

        Player steve = join("Steve");
        // A player without admin permission is refused even for help, and the kit survives the
        // delete attempt.
        run(steve, "/lunarkits delete starter");
        run(steve, "/lunarkits help");
        assertEquals(List.of("[LunarKits] You don't have permission to do that.",
                "[LunarKits] You don't have permission to do that."), seen(steve));
        assertTrue(yml("kits.yml").contains("kits.starter"));
    }

    @Test
    void giveToOnePlayerOrEveryoneWithOrWithoutTheChecks() {
        Player steve = join("Steve");
        Player alex = join("Alex");

        // Without -f, give runs the normal claim checks for each target. A refusal is reported
        // with the result's name, and the total counts only successful gives.
        run(null, "lunarkits give Steve warrior");
        assertEquals(List.of("[LunarKits] Could not give the kit to Steve: NO_PERMISSION",
                "[LunarKits] Gave warrior to 0 player(s)."), console());
        assertEquals(0, count(steve, IRON_SWORD));

        // -f skips the permission and price checks, so warrior is delivered and the balance stays
        // at 0.
        run(null, "lunarkits give Steve warrior -f");
        assertEquals(List.of("[LunarKits] Gave warrior to 1 player(s)."), console());
        assertEquals(1, count(steve, IRON_SWORD));
        assertEquals(IRON_HELMET, steve.getInventory().getArmorContents()[3].getType());
        assertEquals(0, server.economy().getBalance(steve));

        run(null, "lunarkits give * starter");
        // The second round reaches no one because both players are now on starter's cooldown, and
        // each still has one sword.
        run(null, "lunarkits give * starter");
        assertEquals(List.of("[LunarKits] Gave starter to 2 player(s).", "[LunarKits] Gave starter to 0 player(s)."),
                console());
        assertEquals(List.of(1, 1), List.of(count(steve, STONE_SWORD), count(alex, STONE_SWORD)));

        run(null, "lunarkits give Nobody starter");
        assertEquals(List.of("[LunarKits] No player called Nobody was found."), console());
    }

    @Test
    void cooldownsListsAndResetcooldownClears() {
        Player steve = join("Steve");
        Player alex = join("Alex");
        run(steve, "/kit starter");
        run(steve, "/kit welcome");
        run(alex, "/kit starter");
        console();

        run(null, "lunarkits cooldowns Steve");
        List<String> lines = console();
        assertEquals("[LunarKits] Cooldowns of Steve (2):", lines.get(0));
        // The one-time welcome claim is listed as permanent instead of with a remaining time.
        assertTrue(lines.contains("[LunarKits] - welcome | permanent"));
        // The remaining time is 1h or 59m and some seconds, depending on whether a second passed
        // between the claim and the listing, so the pattern allows both.
        assertTrue(lines.stream().anyMatch(line -> line.matches("\\[LunarKits] - starter \\| (1h|59m \\d+s)")));

        run(null, "lunarkits resetcooldown Steve starter");
        assertEquals(List.of("[LunarKits] Reset the cooldown of starter for Steve."), console());
        // The cooldowns in cooldowns.yml are keyed by player UUID and then kit id, and a reset
        // with a kit removes only that kit's entry.
        assertFalse(yml("cooldowns.yml").contains("cooldowns." + steve.getUniqueId() + ".starter"));
        assertTrue(yml("cooldowns.yml").contains("cooldowns." + steve.getUniqueId() + ".welcome"));
        steve.clearReceived();
        run(steve, "/kit starter");
        assertEquals("[LunarKits] You claimed Starter.", seen(steve).get(0));

        run(null, "lunarkits resetcooldown * starter");
        // With "*" and a kit, the reset covers online players. With a player and no kit, it clears
        // all of that player's cooldowns, the permanent one-time entry included.
        run(null, "lunarkits resetcooldown Steve");
        run(null, "lunarkits cooldowns Steve");
        assertEquals(List.of("[LunarKits] Reset the cooldown of starter for every online player.",
                "[LunarKits] Reset every cooldown of Steve.", "[LunarKits] Steve has no cooldowns."), console());
        alex.clearReceived();
        run(alex, "/kit starter");
        assertEquals("[LunarKits] You claimed Starter.", seen(alex).get(0));

        // "*" without a kit clears every player's cooldowns.
        run(null, "lunarkits resetcooldown *");
        run(null, "lunarkits cooldowns Alex");
        run(null, "lunarkits cooldowns Nobody");
        assertEquals(List.of("[LunarKits] Reset every cooldown of every player.", "[LunarKits] Alex has no cooldowns.",
                "[LunarKits] No player called Nobody was found."), console());
    }

    @Test
    void tabCompletesSubcommandsKitsPlayersAndFlags() {
        Player admin = op("Admin");
        Player steve = join("Steve");
        // Subcommands are suggested in their own order, not alphabetically: create comes before
        // createempty, and cooldowns comes last.
        assertEquals(List.of("create", "createempty", "cooldowns"), server.tab(admin, "/lunarkits c"));
        assertEquals(List.of("warrior", "welcome"), server.tab(admin, "/lunarkits info w"));
        // give offers "*" first, then the online players; cooldowns offers only the players.
        assertEquals(List.of("*", "Admin", "Steve"), server.tab(admin, "/lunarkits give "));
        assertEquals(List.of("Admin", "Steve"), server.tab(admin, "/lunarkits cooldowns "));
        assertEquals(List.of("starter"), server.tab(admin, "/lunarkits give Steve S"));
        // After a player and a kit, give's only remaining suggestion is the -f flag.
        assertEquals(List.of("-f"), server.tab(admin, "/lunarkits give Steve starter "));
        assertEquals(List.of("permission", "price", "page", "priority"), server.tab(admin, "/lunarkits set starter p"));
        // A player without admin permission gets no suggestions for /lunarkits.
        assertEquals(List.of(), server.tab(steve, "/lunarkits "));

        assertEquals(List.of("starter", "warrior", "welcome"), server.tab(steve, "/kit "));
        assertEquals(List.of("warrior", "welcome"), server.tab(steve, "/kit W"));
        // The config change takes effect at the next completion without a reload, and warrior
        // disappears because the player lacks its permission.
        config().set("gui.hide-no-permission", true);
        assertEquals(List.of("starter", "welcome"), server.tab(steve, "/kit "));
    }
}
