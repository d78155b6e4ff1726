// Stand-in for the Paper API (org.bukkit.entity.Player): only the members LunarKits calls, plus the record of
// what the player saw that tests read.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import standin.server.StandinServer;

/** A player; the stand-in server keeps one object per name while it runs, online or not. */
public class Player implements HumanEntity, OfflinePlayer {

    private static final double MAX_HEALTH = 20.0;

    private final StandinServer server;
    private final String name;
    private final UUID uuid;
    private final Location location;
    private final PlayerInventory inventory;
    private final InventoryView crafting;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final List<String> received = new ArrayList<>();
    private InventoryView open;
    private ItemStack cursor;
    private boolean online;
    private boolean op;
    private int level;
    private double health = MAX_HEALTH;
    private int food = 20;
    private float saturation = 5;

    public Player(StandinServer server, String name, UUID uuid, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.location = location;
        this.inventory = new PlayerInventory(this);
        this.crafting = new InventoryView(this, new Inventory(null, 5, Component.text("Crafting")));
    }

    /** Records a line the player saw and prints it as "[name] line". */
    public void show(String line) {
        received.add(line);
        server.print("[" + name + "] " + line);
    }

    /** Every line this player has seen: chat, "title: ...", "action bar: ...", "sound: ...", "dropped ...". */
    public List<String> received() {
        return received;
    }

    public void clearReceived() {
        received.clear();
    }

    @Override
    public void sendMessage(Component message) {
        show(plain(message));
    }

    @Override
    public void showTitle(Title title) {
        show("title: " + plain(title.title()) + " | " + plain(title.subtitle()));
    }

    @Override
    public void sendActionBar(Component message) {
        show("action bar: " + plain(message));
    }

    public void playSound(Location where, String sound, float volume, float pitch) {
        show("sound: " + sound);
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    public boolean isOnline() {
        return online;
    }

    /** Set by the server on join and quit. */
    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String node) {
        return server.hasPermission(this, node);
    }

    public boolean performCommand(String commandLine) {
        return server.dispatchCommand(this, commandLine);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        // Every attribute reads as a fixed 20 here; Paper returns the entity's own value, or null
        // when it lacks the attribute.
        return new AttributeInstance(MAX_HEALTH);
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        if (health < 0 || health > MAX_HEALTH) {
            throw new IllegalArgumentException("Health must be between 0 and " + MAX_HEALTH + ", not " + health);
        }
        this.health = health;
    }

    public int getFoodLevel() {
        return food;
    }

    public void setFoodLevel(int food) {
        this.food = food;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    /** Replaces any effect of the same type. */
    public boolean addPotionEffect(PotionEffect effect) {
        // Always replaces and reports success; in the game a weaker or shorter effect does not
        // override a stronger one.
        effects.put(effect.getType(), effect);
        return true;
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    /** One game tick: effects run down and expire. */
    public void tick() {
        effects.replaceAll((type, effect) -> effect.isInfinite() ? effect : effect.withDuration(effect.getDuration() - 1));
        effects.values().removeIf(effect -> !effect.isInfinite() && effect.getDuration() <= 0);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The open menu, or with none a view whose top is a small crafting grid without holder. */
    @Override
    public InventoryView getOpenInventory() {
        return open != null ? open : crafting;
    }

    /** Closes the open menu first (firing its close event). */
    public InventoryView openInventory(Inventory menu) {
        closeInventory();
        // No InventoryOpenEvent is fired, so opening cannot be cancelled; Paper fires one that a
        // listener can cancel.
        open = new InventoryView(this, menu);
        return open;
    }

    /** Fires InventoryCloseEvent for an open menu, then returns the cursor to the inventory (or drops it). */
    @Override
    public void closeInventory() {
        InventoryView closing = open;
        open = null;
        if (closing != null) {
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        }
        if (cursor != null) {
            ItemStack held = cursor;
            cursor = null;
            inventory.addItem(held).values().forEach(item -> getWorld().dropItemNaturally(getLocation(), item));
        }
    }

    /** Nothing to send: the stand-in has no client. */
    public void updateInventory() {
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(Material.AIR) : cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public String toString() {
        return "Player{" + name + "}";
    }
}
