/*
 * Keeps kit definitions in an insertion-ordered map keyed by lowercase id, filled from the "kits"
 * section of the kits file on construction and on each reload. Loading parses every section
 * through read and its helpers, logging and counting a failing kit instead of stopping. Saving
 * rewrites the whole "kits" section from the map and then has the config manager write the file.
 * Create and delete paths change the map and then save, and creation re-sorts so iteration order
 * stays priority-descending, then id-ascending. Lookups lowercase the given id before querying the
 * map.
 */
package me.plugins.lunarkits.managers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import me.plugins.lunarkits.LunarKits;
import me.plugins.lunarkits.models.Kit;
import me.plugins.lunarkits.utils.EffectParser;
import me.plugins.lunarkits.utils.ItemParser;
import me.plugins.lunarkits.utils.Items;
import me.plugins.lunarkits.utils.TimeUtil;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;

/**
 * Stores all available kits. All kits are kept in memory and persisted to kits.yml
 * on demand.
 */
public class KitManager {

    /** Persistent-data key holding a kit id. */
    public static final NamespacedKey KIT_KEY = new NamespacedKey("lunarkits", "kit_id");
    /** Persistent-data key holding an action name. */
    public static final NamespacedKey ACTION_KEY = new NamespacedKey("lunarkits", "action");

    /**
     * Ids are 1 to 32 characters of lowercase letters, digits, underscore or hyphen; read enforces
     * this on loaded ids, and isValidId lets callers test a name first.
     */
    private static final Pattern VALID_ID = Pattern.compile("[a-z0-9_-]{1,32}");

    private final LunarKits plugin;
    /**
     * A LinkedHashMap, so the order set by sortInPlace is the order seen by getAllKits, getSorted,
     * getIds and save.
     */
    private final Map<String, Kit> kits = new LinkedHashMap<>();

    public KitManager(LunarKits plugin) {
        this.plugin = plugin;
        // Loads immediately, so the plugin's config manager must already be available when this is
        // constructed.
        load();
    }

    // ------------------------------------------------------------------
    // Loading & saving
    // ------------------------------------------------------------------

    /** Loads every kit from kits.yml. A single broken kit never prevents the rest from loading. */
    public void load() {
        // Clearing first makes a reload drop kits that were removed from the file; with no "kits"
        // section the map stays empty.
        kits.clear();
        FileConfiguration file = plugin.getConfigManager().getKits();
        ConfigurationSection root = file.getConfigurationSection("kits");
        if (root == null) {
            plugin.getLogger().warning("kits.yml has no 'kits:' section - no kits were loaded.");
            return;
        }

        int failed = 0;
        // getKeys(false) yields only the direct children, one per kit id; a key whose value is not
        // a section is skipped without a warning.
        for (String rawId : root.getKeys(false)) {
            ConfigurationSection section = root.getConfigurationSection(rawId);
            if (section == null) {
                continue;
            }
            try {
                // The id is lowercased before validation, so a key "PvP" loads as "pvp"; two keys
                // differing only in case map to one id and the later one replaces the earlier.
                Kit kit = read(rawId.toLowerCase(Locale.ROOT), section);
                kits.put(kit.getId(), kit);
            } catch (Exception ex) {
                failed++;
                plugin.getLogger().warning("Kit '" + rawId + "' could not be loaded: " + ex.getMessage());
            }
        }
        // File order need not match priority order, so the map is rebuilt in sorted order once all
        // kits are read.
        sortInPlace();
        plugin.getLogger().info("Loaded " + kits.size() + " kit(s)"
                + (failed > 0 ? " (" + failed + " failed)" : "") + ".");
    }

    /** Reads a single kit from a configuration section. */
    private Kit read(String id, ConfigurationSection section) {
        if (!VALID_ID.matcher(id).matches()) {
            throw new IllegalArgumentException("id must be lowercase a-z, 0-9, '_' or '-' and at most 32 characters");
        }
        Kit kit = new Kit(id);

        kit.setDisplayName(section.getString("display-name"));
        kit.setDescription(section.getStringList("description"));

        // Unknown or missing icon names fall back to CHEST; createFromPlayer treats CHEST as not
        // yet chosen and may replace it with the held item.
        Material icon = Items.material(section.getString("icon"), null);
        if (icon == null) {
            plugin.getLogger().warning("Kit '" + id + "' has unknown icon '"
                    + section.getString("icon") + "', using CHEST.");
            icon = Material.CHEST;
        }
        kit.setIcon(icon);
        if (section.contains("custom-model-data")) {
            kit.setCustomModelData(section.getInt("custom-model-data"));
        }

        // Defaults: page 1, slot -1 meaning no fixed slot (save omits negative slots), priority 0.
        kit.setPage(section.getInt("page", 1));
        kit.setSlot(section.getInt("slot", -1));
        kit.setPriority(section.getInt("priority", 0));

        // Only set when present, so kits without one keep the default cooldown.
        if (section.contains("cooldown")) {
            // The raw value goes to TimeUtil.parseSeconds, so a number or a text value both reach
            // the parser.
            kit.setCooldownSeconds(TimeUtil.parseSeconds(section.get("cooldown"), 10L));
        }
        // The permission defaults to lunarkits.kit.<id>, for example lunarkits.kit.starter for a
        // kit "starter".
        kit.setPermission(section.getString("permission", "lunarkits.kit." + id));
        kit.setRequirePermission(section.getBoolean("require-permission", true));
        kit.setOneTime(section.getBoolean("one-time", false));
        kit.setPrice(section.getDouble("price", 0.0));

        kit.setItems(readItems(section, id));
        kit.setArmor(readArmor(section, id));
        kit.setOffHand(ItemParser.parse(section.get("offhand"), "Kit '" + id + "' offhand"));

        // "xp-levels" wins; "xp" is read only as its fallback, and with neither key the kit gives
        // 0 levels.
        kit.setXpLevels(section.getInt("xp-levels", section.getInt("xp", 0)));
        // -1 for health, hunger and saturation means leave the player's value alone; KitService
        // applies and save writes only values of 0 or more.
        kit.setHealth(section.getDouble("health", -1));
        kit.setHunger(section.getInt("hunger", -1));
        kit.setSaturation((float) section.getDouble("saturation", -1));
        kit.setEffects(readEffects(section));

        kit.setCommands(section.getStringList("commands"));
        kit.setClearInventory(section.getBoolean("clear-inventory", false));
        kit.setAnnounce(section.getBoolean("announce", false));
        return kit;
    }

    /**
     * Entries the parser returns null for are dropped, so the result can be shorter than the
     * configured list; index still advances for every entry, so labels such as items[2] match
     * config positions.
     */
    private List<ItemStack> readItems(ConfigurationSection section, String id) {
        List<ItemStack> out = new ArrayList<>();
        List<?> raw = section.getList("items");
        if (raw == null) {
            return out;
        }
        int index = 0;
        for (Object entry : raw) {
            ItemStack item = ItemParser.parse(entry, "Kit '" + id + "' items[" + index++ + "]");
            if (item != null) {
                out.add(item);
            }
        }
        return out;
    }

    /**
     * Two forms are accepted: a named section, or a list of up to four entries in boots-first
     * order; extra list entries are ignored and missing ones stay null.
     */
    private ItemStack[] readArmor(ConfigurationSection section, String id) {
        // Order matches Inventory#setArmorContents: boots, leggings, chestplate, helmet.
        ItemStack[] armor = new ItemStack[4];

        String context = "Kit '" + id + "' armor";
        ConfigurationSection named = section.getConfigurationSection("armor");
        // When "armor" is a section, the list form is never consulted.
        if (named != null) {
            armor[0] = ItemParser.parse(named.get("boots"), context + ".boots");
            armor[1] = ItemParser.parse(named.get("leggings"), context + ".leggings");
            armor[2] = ItemParser.parse(named.get("chestplate"), context + ".chestplate");
            armor[3] = ItemParser.parse(named.get("helmet"), context + ".helmet");
            return armor;
        }
        List<?> raw = section.getList("armor");
        if (raw != null) {
            for (int i = 0; i < Math.min(4, raw.size()); i++) {
                armor[i] = ItemParser.parse(raw.get(i), context + "[" + i + "]");
            }
        }
        return armor;
    }

    /**
     * Entries Bukkit already deserialized as PotionEffect are taken as they are; anything else
     * goes through EffectParser, and null results are skipped.
     */
    private List<PotionEffect> readEffects(ConfigurationSection section) {
        List<PotionEffect> out = new ArrayList<>();
        List<?> raw = section.getList("effects");
        if (raw == null) {
            return out;
        }
        for (Object entry : raw) {
            if (entry instanceof PotionEffect effect) {
                out.add(effect);
                continue;
            }
            PotionEffect parsed = EffectParser.parse(entry);
            if (parsed != null) {
                out.add(parsed);
            }
        }
        return out;
    }

    /** Writes every kit back to kits.yml. */
    public void save() {
        FileConfiguration file = plugin.getConfigManager().getKits();
        // Removing the whole section first keeps deleted kits from lingering in the file.
        file.set("kits", null);
        for (Kit kit : kits.values()) {
            String path = "kits." + kit.getId();
            file.set(path + ".display-name", kit.getRawDisplayName());
            // Optional fields are written only when they differ from the defaults read assumes, so
            // a saved kit loads back with the same values.
            if (!kit.getDescription().isEmpty()) {
                file.set(path + ".description", kit.getDescription());
            }
            file.set(path + ".icon", kit.getIcon().name());
            if (kit.getCustomModelData() != null) {
                file.set(path + ".custom-model-data", kit.getCustomModelData());
            }
            file.set(path + ".page", kit.getPage());
            if (kit.getSlot() >= 0) {
                file.set(path + ".slot", kit.getSlot());
            }
            if (kit.getPriority() != 0) {
                file.set(path + ".priority", kit.getPriority());
            }
            // Only written when the kit overrides the default, so other kits keep following it.
            if (!kit.inheritsCooldown()) {
                file.set(path + ".cooldown", kit.getCooldownSeconds());
            }
            file.set(path + ".permission", kit.getPermission());
            // Written even when true, the same as read's default.
            file.set(path + ".require-permission", kit.isRequirePermission());
            if (kit.isOneTime()) {
                file.set(path + ".one-time", true);
            }
            if (kit.getPrice() > 0) {
                file.set(path + ".price", kit.getPrice());
            }
            // Items and armor are stored as ItemStack objects through Bukkit serialization, armor
            // always in the named form; setting a null slot removes that key.
            file.set(path + ".items", kit.getItems());
            file.set(path + ".armor.boots", kit.getArmor()[0]);
            file.set(path + ".armor.leggings", kit.getArmor()[1]);
            file.set(path + ".armor.chestplate", kit.getArmor()[2]);
            file.set(path + ".armor.helmet", kit.getArmor()[3]);
            file.set(path + ".offhand", kit.getOffHand());

            // Always written under "xp-levels", so a kit loaded from "xp" is saved back under the
            // new key.
            file.set(path + ".xp-levels", kit.getXpLevels());
            if (kit.getHealth() >= 0) {
                file.set(path + ".health", kit.getHealth());
            }
            if (kit.getHunger() >= 0) {
                file.set(path + ".hunger", kit.getHunger());
            }
            if (kit.getSaturation() >= 0) {
                file.set(path + ".saturation", (double) kit.getSaturation());
            }
            if (!kit.getEffects().isEmpty()) {
                file.set(path + ".effects", kit.getEffects());
            }
            if (!kit.getCommands().isEmpty()) {
                file.set(path + ".commands", kit.getCommands());
            }
            if (kit.isClearInventory()) {
                file.set(path + ".clear-inventory", true);
            }
            if (kit.isAnnounce()) {
                file.set(path + ".announce", true);
            }
        }
        // Nothing reaches disk until the config manager writes the kits file.
        plugin.getConfigManager().saveKits();
    }

    // ------------------------------------------------------------------
    // Lookup
    // ------------------------------------------------------------------

    public Optional<Kit> find(String id) {
        if (id == null) {
            return Optional.empty();
        }
        // Null-safe and case-insensitive: find("Starter") returns the kit stored as "starter".
        return Optional.ofNullable(kits.get(id.toLowerCase(Locale.ROOT)));
    }

    public Kit getKit(String id) {
        // Nullable variant of find for callers that do not use Optional.
        return find(id).orElse(null);
    }

    public Collection<Kit> getAllKits() {
        // Returns the map's live values view, so it reflects later loads and changes in current
        // map order.
        return kits.values();
    }

    /** All kits, sorted by {@code priority} (highest first) then by id. */
    public List<Kit> getSorted() {
        // A copy of the values; the order comes from sortInPlace having rebuilt the map after the
        // last load or creation, not from sorting here.
        return new ArrayList<>(kits.values());
    }

    public List<String> getIds() {
        return new ArrayList<>(kits.keySet());
    }

    public boolean exists(String id) {
        return id != null && kits.containsKey(id.toLowerCase(Locale.ROOT));
    }

    public static boolean isValidId(String id) {
        // Lowercases before matching, so "PvP" is valid even though it is stored as "pvp".
        return id != null && VALID_ID.matcher(id.toLowerCase(Locale.ROOT)).matches();
    }

    // ------------------------------------------------------------------
    // Creation
    // ------------------------------------------------------------------

    /**
     * Creates or updates a kit from a player's current inventory, level and active effects.
     * An existing kit keeps its other settings.
     */
    public Kit createFromPlayer(Player player, String id) {
        // An existing kit is reused so its price, cooldown, permission and other settings survive;
        // otherwise a fresh kit starts with defaults.
        Kit kit = kits.getOrDefault(id.toLowerCase(Locale.ROOT), new Kit(id));
        captureInventory(player, kit);
        kit.setXpLevels(player.getLevel());
        kit.setEffects(new ArrayList<>(player.getActivePotionEffects()));
        // Only the CHEST fallback icon is replaced, and an empty main hand leaves it unchanged.
        if (kit.getIcon() == Material.CHEST) {
            ItemStack held = player.getInventory().getItemInMainHand();
            if (!held.getType().isAir()) {
                kit.setIcon(held.getType());
            }
        }
        // Stored under the kit's own id, then re-sorted and saved at once.
        kits.put(kit.getId(), kit);
        sortInPlace();
        save();
        return kit;
    }

    /** Stores a player's inventory, armor and off-hand item into a kit. */
    public void captureInventory(Player player, Kit kit) {
        // Does not save by itself; a caller other than createFromPlayer must call save to persist
        // the captured contents.
        PlayerInventory inventory = player.getInventory();

        // storage + hotbar only - armor and off hand get captured separately,
        // so they would end up in the kit twice otherwise.
        kit.setItems(Arrays.stream(inventory.getStorageContents())
                .filter(Objects::nonNull)
                .filter(item -> !item.getType().isAir())
                .map(ItemStack::clone)
                .toList());

        // Copies into a fresh four-slot array, with air turned into null and items cloned so later
        // changes to the player's gear do not alter the kit.
        ItemStack[] armor = new ItemStack[4];
        ItemStack[] worn = inventory.getArmorContents();
        for (int i = 0; i < Math.min(4, worn.length); i++) {
            armor[i] = (worn[i] == null || worn[i].getType().isAir()) ? null : worn[i].clone();
        }
        kit.setArmor(armor);

        ItemStack offHand = inventory.getItemInOffHand();
        // An empty off hand is stored as null rather than as an air stack.
        kit.setOffHand(offHand.getType().isAir() ? null : offHand.clone());
    }

    /** Creates an empty kit. */
    public Kit createEmpty(String id) {
        // Replaces any kit already stored under the same id with a default one, then sorts and
        // saves.
        Kit kit = new Kit(id);
        kits.put(kit.getId(), kit);
        sortInPlace();
        save();
        return kit;
    }

    // ------------------------------------------------------------------
    // Deletion
    // ------------------------------------------------------------------

    /** Removes a kit and persists the change. */
    public boolean delete(String id) {
        if (id == null) {
            return false;
        }
        // Unknown ids return false and skip the save.
        boolean removed = kits.remove(id.toLowerCase(Locale.ROOT)) != null;
        if (removed) {
            save();
        }
        return removed;
    }

    // ------------------------------------------------------------------
    // Compatibility aliases
    // ------------------------------------------------------------------

    /** Alias for {@link #delete(String)}. */
    public void deleteKit(String id) {
        delete(id);
    }

    /** Alias for {@link #load()}. */
    public void loadKits() {
        load();
    }

    /** Alias for {@link #save()}. */
    public void saveKits() {
        save();
    }

    // ------------------------------------------------------------------

    private void sortInPlace() {
        List<Kit> ordered = new ArrayList<>(kits.values());
        // Priority descending, ties by id ascending: "vip" and "gold" at priority 5 and "starter"
        // at 0 come out as gold, vip, starter.
        ordered.sort(Comparator.comparingInt(Kit::getPriority).reversed()
                .thenComparing(Kit::getId));
        // A LinkedHashMap cannot be reordered in place, so it is emptied and refilled in sorted
        // order.
        kits.clear();
        for (Kit kit : ordered) {
            kits.put(kit.getId(), kit);
        }
    }
}
