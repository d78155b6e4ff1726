/*
 * Runs one player's claim of a kit: it returns a ClaimResult refusal if the kit grants nothing or
 * a check fails, fires a cancellable KitClaimEvent, takes the price, then delivers items, armor
 * and off hand, applies stats and effects, runs commands, records the cooldown or one-time claim
 * and sends messages, effects and an optional server broadcast. Settings are read from the config
 * on each claim. Cooldown state and money come from the plugin's cooldown and economy managers,
 * and notifyFailure sends the message for any result other than success.
 */
package me.plugins.lunarkits.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.plugins.lunarkits.LunarKits;
import me.plugins.lunarkits.api.KitClaimEvent;
import me.plugins.lunarkits.models.Kit;
import me.plugins.lunarkits.utils.Effects;
import me.plugins.lunarkits.utils.Messages;
import me.plugins.lunarkits.utils.PapiHook;
import me.plugins.lunarkits.utils.Text;
import me.plugins.lunarkits.utils.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;

/**
 * The claiming "use case": checks whether a player is allowed to claim a kit,
 * hands out the items, applies effects and notifies the player.
 */
public class KitService {

    private final LunarKits plugin;

    public KitService(LunarKits plugin) {
        this.plugin = plugin;
    }

    /**
     * Tries to give a kit to a player.
     *
     * @param bypassChecks skip permission, one-time, cooldown and money checks; the claim
     *                     event is still fired.
     */
    public ClaimResult claim(Player player, Kit kit, boolean bypassChecks) {
        FileConfiguration config = plugin.getConfigManager().getConfig();
        CooldownManager cooldowns = plugin.getCooldownManager();

        // The emptiness check runs before the bypass branch, so even bypassed claims return
        // EMPTY_KIT for a kit that grants nothing.
        if (isEmpty(kit)) {
            return ClaimResult.EMPTY_KIT;
        }

        if (!bypassChecks) {
            // Checks run in this order and the first failure decides the result: permission,
            // one-time, cooldown, then balance.
            if (kit.isRequirePermission() && !player.hasPermission(kit.getPermission())) {
                return ClaimResult.NO_PERMISSION;
            }
            if (kit.isOneTime() && cooldowns.isPermanentlyClaimed(player.getUniqueId(), kit.getId())) {
                return ClaimResult.ALREADY_CLAIMED;
            }
            // Players for whom canBypass is true skip only the cooldown check; the other checks
            // still apply.
            if (!cooldowns.canBypass(player) && cooldowns.isOnCooldown(player.getUniqueId(), kit.getId())) {
                return ClaimResult.ON_COOLDOWN;
            }
            // Only the balance is checked here; the money is withdrawn after the event so a
            // cancelled claim costs nothing.
            if (kit.getPrice() > 0 && !plugin.getEconomyManager().has(player, kit.getPrice())) {
                return ClaimResult.NOT_ENOUGH_MONEY;
            }
        }

        // Clearing comes from the kit flag or the global setting; when clearing, the
        // full-inventory check is skipped because storage will be empty.
        boolean clear = kit.isClearInventory() || config.getBoolean("settings.clear-inventory-before-claim", false);
        String fullAction = config.getString("settings.full-inventory-action", "DROP").toUpperCase(Locale.ROOT);
        // DENY compares empty storage slots with the number of item entries, without counting
        // merges into existing stacks: 3 empty slots and 5 entries give INVENTORY_FULL.
        if (!clear && "DENY".equals(fullAction) && freeStorageSlots(player) < kit.getItems().size()) {
            return ClaimResult.INVENTORY_FULL;
        }

        // No cooldown is applied to bypassed claims.
        long cooldownSeconds = bypassChecks || cooldowns.canBypass(player)
                ? 0 : cooldowns.getEffectiveCooldown(player, kit);

        // Listeners may cancel the claim or change its cooldown; the cooldown applied later is
        // read back from the event.
        KitClaimEvent event = new KitClaimEvent(player, kit, cooldownSeconds, bypassChecks);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return ClaimResult.CANCELLED;
        }

        // Everything worth refusing over is checked - now it is safe to take the money.
        if (!bypassChecks && kit.getPrice() > 0 && !plugin.getEconomyManager().withdraw(player, kit.getPrice())) {
            // Reached when the withdrawal fails after the earlier balance check passed; nothing
            // has been delivered or recorded yet.
            return ClaimResult.PAYMENT_FAILED;
        }

        if (clear) {
            // clear() alone is followed by an explicit empty armor array so worn pieces are
            // removed as well.
            player.getInventory().clear();
            player.getInventory().setArmorContents(new ItemStack[4]);
        }

        int dropped = deliver(player, kit, fullAction);
        applyStats(player, kit);
        runCommands(player, kit);

        // One-time kits are marked permanently claimed instead of getting a cooldown; a cooldown
        // of 0, as on bypassed claims, records nothing.
        if (kit.isOneTime()) {
            cooldowns.setPermanent(player.getUniqueId(), kit.getId());
        } else if (event.getCooldownSeconds() > 0) {
            cooldowns.setCooldown(player.getUniqueId(), kit.getId(), event.getCooldownSeconds());
        }

        // Built after the cooldown is recorded, so the remaining-time placeholder already reflects
        // this claim.
        Object[] placeholders = placeholders(player, kit, cooldowns);
        Messages.send(player, "kit-claimed", placeholders);
        if (dropped > 0) {
            Messages.send(player, "items-dropped", "amount", dropped);
        }
        // The money message is sent only when a price was actually charged.
        if (kit.getPrice() > 0 && !bypassChecks) {
            Messages.send(player, "money-taken", "price",
                    plugin.getEconomyManager().format(kit.getPrice()));
        }
        Effects.play(player, "claim", placeholders);

        // The announcement goes through PlaceholderAPI for the claiming player, then Text.parse,
        // and is sent to the whole server.
        if (kit.isAnnounce() || plugin.getConfigManager().getConfig().getBoolean("settings.announce-all-claims", false)) {
            String announcement = Messages.raw("kit-announcement", placeholders);
            Bukkit.getServer().sendMessage(
                    Text.parse(Messages.prefix() + PapiHook.apply(player, announcement)));
        }

        plugin.debug(player.getName() + " claimed kit '" + kit.getId() + "'.");
        return ClaimResult.SUCCESS;
    }

    /** Sends the failure message and effect for an unsuccessful claim. */
    public void notifyFailure(Player player, Kit kit, ClaimResult result) {
        // Success results send nothing, so callers may pass any result.
        if (result.isSuccess()) {
            return;
        }
        Object[] placeholders = placeholders(player, kit, plugin.getCooldownManager());
        Messages.send(player, result.getMessageKey(), placeholders);
        Effects.play(player, "error", placeholders);
    }

    // ------------------------------------------------------------------

    private Object[] placeholders(Player player, Kit kit, CooldownManager cooldowns) {
        // A HashMap, so the order of the pairs is unspecified; consumers match placeholders by
        // key.
        Map<String, Object> map = new HashMap<>();
        map.put("kit", kit.getDisplayName());
        map.put("kit_id", kit.getId());
        map.put("player", player.getName());
        map.put("time", cooldowns.getRemainingFormatted(player.getUniqueId(), kit.getId()));
        map.put("cooldown", TimeUtil.format(cooldowns.getEffectiveCooldown(player, kit)));
        map.put("price", plugin.getEconomyManager().format(kit.getPrice()));
        map.put("balance", plugin.getEconomyManager().format(plugin.getEconomyManager().balance(player)));
        map.put("items", kit.getTotalItemCount());
        // Flattened into key, value, key, value ...
        List<Object> flat = new ArrayList<>();
        map.forEach((key, value) -> {
            flat.add(key);
            flat.add(value);
        });
        // For example ["kit", "Starter", "kit_id", "starter", ...], alternating names and values.
        return flat.toArray();
    }

    /**
     * Puts the kit's contents into the player's inventory. Leftovers are dropped unless the
     * full-inventory action is VOID; returns the number of dropped stacks.
     */
    private int deliver(Player player, Kit kit, String fullAction) {
        PlayerInventory inventory = player.getInventory();
        // Read on each delivery, defaulting to EQUIP_IF_EMPTY.
        String armorMode = plugin.getConfigManager().getConfig().getString("settings.armor-mode", "EQUIP_IF_EMPTY")
                .toUpperCase(Locale.ROOT);

        List<ItemStack> leftovers = new ArrayList<>();

        for (ItemStack item : kit.getItems()) {
            if (item == null || item.getType().isAir()) {
                continue;
            }
            // addItem returns whatever did not fit; those stacks are collected, and clones keep
            // the kit's own items untouched.
            leftovers.addAll(inventory.addItem(item.clone()).values());
        }

        // Put the new piece into the slot and send a previous occupant back to the
        // inventory. We never overwrite an item, that would delete it.
        ItemStack[] armor = kit.getArmor();
        // The worn array is edited locally and written back in one call after the loop.
        ItemStack[] worn = inventory.getArmorContents();
        for (int slot = 0; slot < 4; slot++) {
            ItemStack piece = armor[slot];
            if (piece == null || piece.getType().isAir()) {
                continue;
            }
            boolean occupied = worn[slot] != null && !worn[slot].getType().isAir();

            // INVENTORY always adds pieces to the inventory, EQUIP_IF_EMPTY equips only into empty
            // slots, and any other mode equips and moves the previous piece into the inventory.
            if ("INVENTORY".equals(armorMode) || ("EQUIP_IF_EMPTY".equals(armorMode) && occupied)) {
                leftovers.addAll(inventory.addItem(piece.clone()).values());
                continue;
            }
            if (occupied) {
                leftovers.addAll(inventory.addItem(worn[slot].clone()).values());
            }
            worn[slot] = piece.clone();
        }
        inventory.setArmorContents(worn);

        // The kit's off-hand item is placed only into an empty off hand; otherwise it is added to
        // the inventory.
        if (kit.getOffHand() != null && !kit.getOffHand().getType().isAir()) {
            ItemStack current = inventory.getItemInOffHand();
            if (current.getType().isAir()) {
                inventory.setItemInOffHand(kit.getOffHand().clone());
            } else {
                leftovers.addAll(inventory.addItem(kit.getOffHand().clone()).values());
            }
        }

        // VOID discards leftovers and reports 0; any other action drops them at the player's
        // location, including armor or off-hand items that did not fit.
        if (leftovers.isEmpty() || "VOID".equals(fullAction)) {
            return 0;
        }
        for (ItemStack leftover : leftovers) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
        // Counts dropped stacks, not individual items.
        return leftovers.size();
    }

    private void applyStats(Player player, Kit kit) {
        if (kit.getXpLevels() > 0) {
            // Levels are added to the player's current level, not set.
            player.setLevel(player.getLevel() + kit.getXpLevels());
        }
        if (kit.getHealth() >= 0) {
            AttributeInstance maxHealth = player.getAttribute(Attribute.MAX_HEALTH);
            // Health is clamped between 0.5 and max health, or 20 without the attribute: 30 with
            // max 20 gives 20, and 0 gives 0.5.
            double cap = maxHealth != null ? maxHealth.getValue() : 20.0;
            player.setHealth(Math.max(0.5, Math.min(kit.getHealth(), cap)));
        }
        if (kit.getHunger() >= 0) {
            // Food level is capped at 20.
            player.setFoodLevel(Math.min(20, kit.getHunger()));
        }
        if (kit.getSaturation() >= 0) {
            player.setSaturation(kit.getSaturation());
        }
        for (PotionEffect effect : kit.getEffects()) {
            if (effect != null) {
                player.addPotionEffect(effect);
            }
        }
    }

    /** Runs the kit's commands. Commands starting with {@code [player]} run as the player. */
    private void runCommands(Player player, Kit kit) {
        if (kit.getCommands().isEmpty()) {
            return;
        }
        for (String raw : kit.getCommands()) {
            if (raw == null || raw.isBlank()) {
                continue;
            }
            // Fills {player}, {uuid} and {kit} first, then PlaceholderAPI placeholders.
            String command = Text.fill(raw, "player", player.getName(), "uuid", player.getUniqueId(),
                    "kit", kit.getId());
            command = PapiHook.apply(player, command);

            // The prefix check ignores case, so "[PLAYER] spawn" runs "spawn" as the player.
            boolean asPlayer = command.toLowerCase(Locale.ROOT).startsWith("[player]");
            if (asPlayer) {
                command = command.substring("[player]".length()).trim();
            }
            // One leading slash is removed, so "/give {player} bread" runs as "give Steve bread".
            if (command.startsWith("/")) {
                command = command.substring(1);
            }
            if (command.isBlank()) {
                continue;
            }
            // Each command is isolated: an exception is logged and the remaining commands still
            // run.
            try {
                if (asPlayer) {
                    player.performCommand(command);
                } else {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                }
            } catch (Exception ex) {
                plugin.getLogger().warning("Kit '" + kit.getId() + "' command failed: "
                        + command + " (" + ex.getMessage() + ")");
            }
        }
    }

    private boolean isEmpty(Kit kit) {
        // A kit counts as empty only when it grants no items, effects, commands, levels or stat
        // changes; the price plays no part.
        return kit.getTotalItemCount() == 0
                && kit.getEffects().isEmpty()
                && kit.getCommands().isEmpty()
                && kit.getXpLevels() <= 0
                && kit.getHealth() < 0
                && kit.getHunger() < 0
                && kit.getSaturation() < 0;
    }

    /**
     * Counts empty or air slots in storage only; armor and off-hand slots are not included.
     */
    private int freeStorageSlots(Player player) {
        int free = 0;
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (item == null || item.getType().isAir()) {
                free++;
            }
        }
        return free;
    }
}
