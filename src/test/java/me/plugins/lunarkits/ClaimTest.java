/*
 * Claims kits through /kit and checks everything a claim touches: the delivered items, armour,
 * off-hand, food, saturation, effects and levels. It also checks the success message with its
 * sound and title, each refusal message, economy charging and KitClaimEvent listeners. The last
 * test follows the delayed first-join kit across quits, a restart and a reload. starter, warrior
 * (permission and a price of 250) and welcome (one-time) are the fixtures.
 */
package me.plugins.lunarkits;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.plugins.lunarkits.api.KitClaimEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.server.StandinServer;

/** /kit claims: what is delivered, the refusals, prices, KitClaimEvent and the first-join kit. */
class ClaimTest extends PluginTestBase {

    /**
     * Food rises from 3 to 20 and saturation from 0 to 5. The sound and title arrive as recorded
     * messages after the chat line.
     */
    @Test
    void claimDeliversItemsOffHandAndStatsAndStartsTheCooldown() {
        Player steve = join("Steve");
        steve.setFoodLevel(3);
        steve.setSaturation(0);

        run(steve, "/kit starter");
        assertEquals(List.of("[LunarKits] You claimed Starter.", "sound: entity.player.levelup", "title: Starter | claimed"),
                seen(steve));
        assertEquals(List.of(1, 1, 16, 32), List.of(count(steve, STONE_SWORD), count(steve, STONE_PICKAXE),
                count(steve, BREAD), count(steve, TORCH)));
        assertEquals(SHIELD, steve.getInventory().getItemInOffHand().getType());
        assertEquals(20, steve.getFoodLevel());
        assertEquals(5f, steve.getSaturation());

        // The refusal sound follows the config without a reload, and BLOCK_NOTE_BLOCK_PLING shows
        // up as the key block.note_block.pling. Bread stays at 16 because nothing was delivered.
        config().set("effects.error.sound", "BLOCK_NOTE_BLOCK_PLING");
        run(steve, "/kit starter");
        List<String> refusal = seen(steve);
        assertTrue(refusal.get(0).startsWith("[LunarKits] You can claim Starter again in "));
        assertEquals("sound: block.note_block.pling", refusal.get(1));
        assertEquals(16, count(steve, BREAD));
    }

    @Test
    void claimWearsArmourAddsEffectsAndRunsConsoleCommands() {
        Player steve = join("Steve");
        server.setPermission(steve, "lunarkits.kit.warrior", true);
        server.setBalance(steve, 250);

        run(steve, "/kit warrior");
        ItemStack[] armour = steve.getInventory().getArmorContents();
        // The armour contents come back boots first and helmet last, matching the order of Kit's
        // armour array.
        assertEquals(List.of(IRON_BOOTS, IRON_LEGGINGS, IRON_CHESTPLATE, IRON_HELMET),
                Arrays.stream(armour).map(ItemStack::getType).toList());
        assertEquals("IRON_SWORD x1 \"Warrior's Blade\" lore: Sharp and reliable. enchants: sharpness 2, unbreaking 1",
                StandinServer.describe(steve.getInventory().getItem(0)));
        assertEquals(8, count(steve, COOKED_BEEF));
        // The effects are listed in the order the kit defines them, strength then speed.
        assertEquals(List.of("strength", "speed"),
                steve.getActivePotionEffects().stream().map(e -> e.getType().getKey().getKey()).toList());

        run(steve, "/kit welcome");
        assertEquals(1, count(steve, DIAMOND));
        assertEquals(2, count(steve, GOLDEN_APPLE));
        // Welcome raises the level from 0 to 5 on top of its items.
        assertEquals(5, steve.getLevel());
    }

    @Test
    void refusalsDeliverNothing() {
        Player steve = join("Steve");
        run(steve, "/kit warrior");
        assertEquals("[LunarKits] You don't have permission to claim Warrior.", seen(steve).get(0));
        assertEquals(0, count(steve, IRON_SWORD));

        run(steve, "/kit welcome");
        // The first welcome claim's messages are cleared so that get(0) is the one-time refusal.
        // The apple count stays at 2 from that first claim.
        steve.clearReceived();
        run(steve, "/kit welcome");
        assertEquals("[LunarKits] You have already claimed Welcome Gift; it can only be claimed once.", seen(steve).get(0));
        assertEquals(2, count(steve, GOLDEN_APPLE));

        run(null, "lunarkits createempty hollow");
        // With require-permission off, the permission check does not refuse the kit first, so the
        // empty-kit refusal is what gets reported.
        run(null, "lunarkits set hollow require-permission false");
        run(steve, "/kit hollow");
        assertEquals("[LunarKits] The kit hollow is empty.", seen(steve).get(0));

        run(steve, "/kit nothing");
        // An unknown kit produces exactly one line, the not-found message, and nothing more.
        assertEquals(List.of("[LunarKits] There is no kit called nothing."), seen(steve));
    }

    @Test
    void pricedKitIsChargedAndRefusedWhenTheBalanceIsShort() {
        Player steve = join("Steve");
        server.setPermission(steve, "lunarkits.kit.warrior", true);
        server.setBalance(steve, 249);

        run(steve, "/kit warrior");
        // 249 is short of 250, so the claim is refused, the balance is untouched and nothing is
        // delivered.
        assertEquals("[LunarKits] You need 250.00 to claim Warrior; you have 249.00.", seen(steve).get(0));
        assertEquals(249, server.economy().getBalance(steve));
        assertEquals(0, count(steve, IRON_SWORD));

        server.setBalance(steve, 300);
        run(steve, "/kit warrior");
        // 300 − 250 leaves 50. The success line comes before the charge line.
        assertEquals(List.of("[LunarKits] You claimed Warrior.", "[LunarKits] 250.00 was taken from your balance."),
                seen(steve).subList(0, 2));
        assertEquals(50, server.economy().getBalance(steve));
        assertEquals(1, count(steve, IRON_SWORD));
    }

    @Test
    void claimEventListenerCancelsClaimsAndChangesTheCooldown() {
        List<Long> offered = new ArrayList<>();
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            void onClaim(KitClaimEvent event) {
                offered.add(event.getCooldownSeconds());
                // Only the first warrior event is cancelled; every later event has its cooldown
                // changed to 5 seconds instead.
                if (event.getKit().getId().equals("warrior") && offered.size() == 1) {
                    event.setCancelled(true);
                } else {
                    event.setCooldownSeconds(5);
                }
            }
        }, plugin);
        Player steve = join("Steve");
        server.setPermission(steve, "lunarkits.kit.warrior", true);
        server.setBalance(steve, 250);

        run(steve, "/kit warrior");
        assertEquals("[LunarKits] Your claim of Warrior was cancelled.", seen(steve).get(0));
        // A cancelled claim takes no money and delivers nothing, so the charge happens only after
        // the event has passed.
        assertEquals(250, server.economy().getBalance(steve));
        assertEquals(0, count(steve, IRON_SWORD));

        run(steve, "/kit warrior");
        assertEquals("[LunarKits] You claimed Warrior.", seen(steve).get(0));
        run(steve, "/kit starter");
        // Each event starts from the kit's own cooldown: warrior offers 86400 (1d) both times,
        // even after the cancel, and starter offers 3600 (1h). The 5 set on the starter event is
        // what the refusal below reports.
        assertEquals(List.of(86400L, 86400L, 3600L), offered);
        steve.clearReceived();
        run(steve, "/kit starter");
        assertEquals("[LunarKits] You can claim Starter again in 5s.", seen(steve).get(0));
    }

    @Test
    void firstJoinKitArrivesAfterTheDelayOnlyOnce() throws Exception {
        Player steve = server.join("Steve");
        // The kit arrives on the 20th tick after joining and not on the 19th.
        server.tick(19);
        assertEquals(0, count(steve, STONE_SWORD));
        server.tick(1);
        assertEquals(1, count(steve, STONE_SWORD));
        assertEquals(SHIELD, steve.getInventory().getItemInOffHand().getType());
        assertTrue(steve.received().contains("[LunarKits] You claimed Starter."));

        Player alex = server.join("Alex");
        server.tick(10);
        // A player who quits before the delay ends gets nothing then, and still counts as not
        // having received the kit.
        server.quit(alex);
        server.quit(steve);
        server.tick(20);
        assertEquals(0, count(alex, STONE_SWORD));

        restart();
        steve = server.join("Steve");
        alex = server.join("Alex");
        server.tick(20);
        // After the restart, the first player does not get the kit again, while the second gets it
        // on this join because the earlier one was cut short.
        assertEquals(0, count(steve, STONE_SWORD));
        assertEquals(1, count(alex, STONE_SWORD));

        // bypass-checks is read when the delayed claim runs, so turning it off by a reload refuses Warrior.
        config().set("first-join.kit", "warrior");
        Player notch = server.join("Notch");
        Path file = dataFile("config.yml").toPath();
        // The config file on disk is edited so that the reload reads bypass-checks as false. The
        // third player lacks warrior's permission, so the delayed claim is refused.
        Files.writeString(file, Files.readString(file).replace("bypass-checks: true", "bypass-checks: false"));
        run(null, "lunarkits reload");
        server.tick(20);
        assertEquals(0, count(notch, IRON_SWORD));
    }
}
