/*
 * Calls KitService.claim directly on kits built with createEmpty. It checks where armour, off-hand
 * and storage items end up, what the full-inventory actions do, and how health and hunger are
 * limited. It also checks how a bypassed claim treats cooldowns and one-time marks. Results come
 * back as ClaimResult values. Claims pass bypass as true except where the refusal itself is under
 * test.
 */
package me.plugins.lunarkits.managers;

import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import me.plugins.lunarkits.PluginTestBase;
import me.plugins.lunarkits.models.Kit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KitServiceTest extends PluginTestBase {

    private Player steve;
    private PlayerInventory inventory;

    @BeforeEach
    void joinSteve() {
        steve = server.join("Steve");
        inventory = steve.getInventory();
    }

    /**
     * Each material becomes one single item, in argument order.
     */
    private Kit kit(String id, Material... items) {
        Kit kit = plugin.getKitManager().createEmpty(id);
        kit.setItems(new ArrayList<>(Arrays.stream(items).map(ItemStack::new).toList()));
        return kit;
    }

    /**
     * With bypass true the claim skips cooldown checks and does not start a cooldown, as the last
     * test shows.
     */
    private ClaimResult claim(Kit kit, boolean bypass) {
        return plugin.getKitService().claim(steve, kit, bypass);
    }

    /** The types in the 36 storage slots, in slot order. */
    private List<Material> stored() {
        return Arrays.stream(inventory.getStorageContents()).filter(Objects::nonNull).map(ItemStack::getType).toList();
    }

    /**
     * Four armour slots, boots first, with null for an empty slot.
     */
    private List<Material> worn() {
        return Arrays.stream(inventory.getArmorContents()).map(item -> item == null ? null : item.getType()).toList();
    }

    /** Fills every storage slot but the last with stone. */
    private void fillAllButOneSlot() {
        inventory.clear();
        for (int slot = 0; slot < 35; slot++) {
            inventory.setItem(slot, new ItemStack(STONE, 64));
        }
    }

    @Test
    void armourModesAndTheOffHandNeverOverwriteAWornItem() {
        Kit kit = kit("armour");
        // Array order is boots, leggings, chestplate, helmet, so only boots and helmet are set.
        kit.setArmor(new ItemStack[] {new ItemStack(IRON_BOOTS), null, null, new ItemStack(IRON_HELMET)});
        // The lowercase equip shows that mode names are matched without regard to case.
        String[] modes = {"EQUIP_IF_EMPTY", "equip", "INVENTORY"};
        // EQUIP_IF_EMPTY equips the boots but stores the iron helmet because a leather one is
        // worn; equip swaps in the iron helmet and stores the leather one; INVENTORY stores both
        // and leaves the leather helmet on.
        List<List<Material>> wornAfter = List.of(Arrays.asList(IRON_BOOTS, null, null, LEATHER_HELMET),
                Arrays.asList(IRON_BOOTS, null, null, IRON_HELMET), Arrays.asList(null, null, null, LEATHER_HELMET));
        List<List<Material>> storedAfter = List.of(List.of(IRON_HELMET), List.of(LEATHER_HELMET),
                List.of(IRON_BOOTS, IRON_HELMET));
        for (int i = 0; i < modes.length; i++) {
            inventory.clear();
            // Slot 39 is the helmet slot of the player inventory.
            inventory.setItem(39, new ItemStack(LEATHER_HELMET));
            config().set("settings.armor-mode", modes[i]);
            assertEquals(ClaimResult.SUCCESS, claim(kit, true));
            assertEquals(wornAfter.get(i), worn(), modes[i]);
            assertEquals(storedAfter.get(i), stored(), modes[i]);
        }

        Kit shield = kit("shield");
        shield.setOffHand(new ItemStack(SHIELD));
        inventory.clear();
        claim(shield, true);
        assertEquals(SHIELD, inventory.getItemInOffHand().getType());
        inventory.clear();
        inventory.setItemInOffHand(new ItemStack(TOTEM_OF_UNDYING));
        // With a totem in the off-hand, the shield goes to storage.
        claim(shield, true);
        assertEquals(TOTEM_OF_UNDYING, inventory.getItemInOffHand().getType());
        assertEquals(List.of(SHIELD), stored());
    }

    @Test
    void fullInventoryActionsDropVoidOrDeny() {
        Kit kit = kit("loot", DIAMOND, GOLD_INGOT);
        // Only slot 35 is free, so the diamond fits and the gold ingot has no room.
        fillAllButOneSlot();
        steve.clearReceived();
        // By default the overflow is dropped, and the player is told once per item and once with
        // the stack count.
        assertEquals(ClaimResult.SUCCESS, claim(kit, true));
        List<String> lines = seen(steve);
        assertTrue(lines.contains("dropped 1x GOLD_INGOT"), lines.toString());
        assertTrue(lines.stream().anyMatch(line -> line.contains("1 stack(s) were dropped")), lines.toString());
        assertEquals(DIAMOND, inventory.getItem(35).getType());

        // Void discards the overflow without a message.
        config().set("settings.full-inventory-action", "void");
        fillAllButOneSlot();
        assertEquals(ClaimResult.SUCCESS, claim(kit, true));
        lines = seen(steve);
        assertFalse(lines.stream().anyMatch(line -> line.contains("dropped")), lines.toString());
        assertEquals(DIAMOND, inventory.getItem(35).getType());

        config().set("settings.full-inventory-action", "DENY");
        fillAllButOneSlot();
        // DENY gives nothing when any item would not fit: storage still holds exactly 35 stone
        // stacks.
        assertEquals(ClaimResult.INVENTORY_FULL, claim(kit, true));
        assertEquals(List.of(STONE), stored().stream().distinct().toList());
        assertEquals(35, stored().size());
        // Freeing slot 0 leaves two free slots, enough for both items.
        inventory.setItem(0, null);
        assertEquals(ClaimResult.SUCCESS, claim(kit, true));

        // Clearing first frees the room, so DENY does not refuse.
        kit.setClearInventory(true);
        // A worn helmet shows that the clear also empties the armour slots.
        inventory.setItem(39, new ItemStack(LEATHER_HELMET));
        assertEquals(ClaimResult.SUCCESS, claim(kit, true));
        assertEquals(List.of(DIAMOND, GOLD_INGOT), stored());
        assertEquals(Arrays.asList(null, null, null, null), worn());
        kit.setClearInventory(false);
        // The global setting clears in the same way for a kit without its own flag.
        config().set("settings.clear-inventory-before-claim", true);
        fillAllButOneSlot();
        assertEquals(ClaimResult.SUCCESS, claim(kit, true));
        assertEquals(List.of(DIAMOND, GOLD_INGOT), stored());
    }

    @Test
    void healthAndHungerAreCappedAndZeroHealthIsRaised() {
        Kit kit = kit("heal");
        // Health 50 and hunger 35 are both capped at 20.
        kit.setHealth(50);
        kit.setHunger(35);
        steve.setHealth(5);
        steve.setFoodLevel(3);
        assertEquals(ClaimResult.SUCCESS, claim(kit, true));
        assertEquals(20.0, steve.getHealth());
        assertEquals(20, steve.getFoodLevel());
        // A health of 0 is raised to 0.5.
        kit.setHealth(0);
        claim(kit, true);
        assertEquals(0.5, steve.getHealth());
    }

    @Test
    void bypassedClaimsSkipChecksAndCooldownsButOneTimeKitsAreStillMarked() {
        CooldownManager cooldowns = plugin.getCooldownManager();
        Kit kit = kit("vip", DIAMOND);
        kit.setCooldownSeconds(600);
        assertEquals(ClaimResult.SUCCESS, claim(kit, true));
        // A bypassed claim starts no cooldown.
        assertFalse(cooldowns.isOnCooldown(steve.getUniqueId(), "vip"));
        // An active 100-second cooldown does not stop a bypassed claim.
        cooldowns.setCooldown(steve.getUniqueId(), "vip", 100);
        assertEquals(ClaimResult.SUCCESS, claim(kit, true));

        Kit once = kit("once", DIAMOND);
        once.setOneTime(true);
        assertEquals(ClaimResult.SUCCESS, claim(once, true));
        assertTrue(cooldowns.isPermanentlyClaimed(steve.getUniqueId(), "once"));
        // The one-time mark does not block a bypassed claim, while the unbypassed claim is refused
        // with NO_PERMISSION.
        assertEquals(ClaimResult.SUCCESS, claim(once, true));
        assertEquals(ClaimResult.NO_PERMISSION, claim(once, false));
    }
}
