/*
 * Holds one kit's menu appearance, claim rules, contents and player effects as mutable fields with
 * defaults. It is built from an id that also seeds the default permission. Lists and the armour
 * array are stored and returned by reference, so editing a returned list changes the kit itself.
 * getTotalItemCount adds up stack amounts across the items, the armour and the off-hand, skipping
 * nulls and air.
 */
package me.plugins.lunarkits.models;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

/**
 * The settings and contents of one kit, as read from and written to kits.yml.
 *
 * <p>Negative health, hunger and saturation mean "leave unchanged", and a cooldown of
 * {@link #INHERIT_COOLDOWN} means the kit follows settings.default-cooldown.
 */
public class Kit {

    /** Cooldown marker for kits that follow the configured default cooldown. */
    public static final long INHERIT_COOLDOWN = Long.MIN_VALUE;

    /**
     * The only final field; the permission is derived from it once, in the constructor, and does
     * not follow later changes.
     */
    private final String id;
    private String displayName;
    private List<String> description = new ArrayList<>();
    private Material icon = Material.CHEST;
    private Integer customModelData;

    /**
     * Pages start at 1. A slot of -1 is what admin info prints as "slot auto", as for a kit made
     * with createempty.
     */
    private int page = 1;
    private int slot = -1;
    private int priority;

    /**
     * Any value other than the marker, including 0, counts as a cooldown of the kit's own;
     * inheritsCooldown tests only for this exact value.
     */
    private long cooldownSeconds = INHERIT_COOLDOWN;
    private String permission;
    /**
     * On by default, so a new kit needs lunarkits.kit.<id> until require-permission is set to
     * false.
     */
    private boolean requirePermission = true;
    private boolean oneTime;
    /**
     * 0 by default; the claim tests charge and refuse only for the kit priced 250.
     */
    private double price;

    private List<ItemStack> items = new ArrayList<>();
    /** Boots, leggings, chestplate, helmet; empty slots are null. */
    private ItemStack[] armor = new ItemStack[4];
    /**
     * Null when the kit has no off-hand item; amount treats null as 0.
     */
    private ItemStack offHand;

    private int xpLevels;
    private double health = -1;
    private int hunger = -1;
    private float saturation = -1;
    private List<PotionEffect> effects = new ArrayList<>();

    private List<String> commands = new ArrayList<>();
    private boolean clearInventory;
    private boolean announce;

    /**
     * For example, id "gear" gives the permission "lunarkits.kit.gear", which admin info reports.
     * setPermission replaces it afterwards.
     */
    public Kit(String id) {
        this.id = id;
        this.permission = "lunarkits.kit." + id;
    }

    public String getId() {
        return id;
    }

    /** The name shown in menus and messages: the configured one, or the id when none is set. */
    public String getDisplayName() {
        // A kit with no configured name shows its id, which is why the kit "hollow" is reported as
        // "The kit hollow is empty."
        return displayName == null ? id : displayName;
    }

    /** The configured name, null when none was set. */
    public String getRawDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<String> getDescription() {
        // The live list is returned, not a copy.
        return description;
    }

    public void setDescription(List<String> description) {
        this.description = description;
    }

    public Material getIcon() {
        return icon;
    }

    public void setIcon(Material icon) {
        this.icon = icon;
    }

    public Integer getCustomModelData() {
        return customModelData;
    }

    public void setCustomModelData(Integer customModelData) {
        this.customModelData = customModelData;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getCooldownSeconds() {
        return cooldownSeconds;
    }

    public void setCooldownSeconds(long cooldownSeconds) {
        this.cooldownSeconds = cooldownSeconds;
    }

    /** True while the kit follows settings.default-cooldown instead of a cooldown of its own. */
    public boolean inheritsCooldown() {
        // An exact comparison with Long.MIN_VALUE, so other negative values do not count as
        // inheriting.
        return cooldownSeconds == INHERIT_COOLDOWN;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public boolean isRequirePermission() {
        return requirePermission;
    }

    public void setRequirePermission(boolean requirePermission) {
        this.requirePermission = requirePermission;
    }

    public boolean isOneTime() {
        return oneTime;
    }

    public void setOneTime(boolean oneTime) {
        this.oneTime = oneTime;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public List<ItemStack> getItems() {
        return items;
    }

    public void setItems(List<ItemStack> items) {
        // The list must not be null, since getTotalItemCount iterates over it.
        this.items = items;
    }

    public ItemStack[] getArmor() {
        // The array itself is returned. Index 3 is the helmet, the same order as getArmorContents,
        // which the tests check against.
        return armor;
    }

    public void setArmor(ItemStack[] armor) {
        // Any length is accepted and the array must not be null; getTotalItemCount loops over
        // every entry.
        this.armor = armor;
    }

    public ItemStack getOffHand() {
        return offHand;
    }

    public void setOffHand(ItemStack offHand) {
        this.offHand = offHand;
    }

    public int getXpLevels() {
        return xpLevels;
    }

    public void setXpLevels(int xpLevels) {
        this.xpLevels = xpLevels;
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        this.health = health;
    }

    public int getHunger() {
        return hunger;
    }

    public void setHunger(int hunger) {
        this.hunger = hunger;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public List<PotionEffect> getEffects() {
        return effects;
    }

    public void setEffects(List<PotionEffect> effects) {
        this.effects = effects;
    }

    public List<String> getCommands() {
        return commands;
    }

    public void setCommands(List<String> commands) {
        this.commands = commands;
    }

    public boolean isClearInventory() {
        return clearInventory;
    }

    public void setClearInventory(boolean clearInventory) {
        this.clearInventory = clearInventory;
    }

    public boolean isAnnounce() {
        return announce;
    }

    public void setAnnounce(boolean announce) {
        this.announce = announce;
    }

    /** How many items the kit hands out: the amounts of its items, armour pieces and off-hand item. */
    public int getTotalItemCount() {
        // Example: a sword (1), 16 arrows and a golden helmet in the armour sum to 18, the count
        // that create reports. The starter kit's 1 + 1 + 16 + 32 items plus a shield in the
        // off-hand sum to 51.
        int total = 0;
        for (ItemStack item : items) {
            total += amount(item);
        }
        for (ItemStack piece : armor) {
            total += amount(piece);
        }
        return total + amount(offHand);
    }

    private static int amount(ItemStack item) {
        // Null and air stacks count as 0, so empty armour slots and a missing off-hand add
        // nothing.
        return item == null || item.getType().isAir() ? 0 : item.getAmount();
    }
}
