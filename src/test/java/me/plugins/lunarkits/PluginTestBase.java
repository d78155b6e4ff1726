package me.plugins.lunarkits;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import me.plugins.lunarkits.managers.KitManager;
import standin.server.StandinServer;

/** Starts the stand-in server in a fresh folder with LunarKits loaded from its plugin.yml in target/classes. */
public abstract class PluginTestBase {

    /**
     * JUnit gives each test a fresh folder, so no data file carries over between tests.
     */
    @TempDir
    protected Path root;
    protected StandinServer server;
    protected LunarKits plugin;

    @BeforeEach
    void startServer() {
        start();
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    protected void start() {
        server = new StandinServer(root.toFile());
        server.loadPlugin(new File("target/classes"));
        // The instance changes on every start, so it is read again after a restart.
        plugin = LunarKits.getInstance();
    }

    /**
     * Stops and starts on the same folder, so saved files are read back just as after a real
     * restart.
     */
    protected void restart() {
        server.stop();
        start();
    }

    protected FileConfiguration config() {
        return plugin.getConfigManager().getConfig();
    }

    /** Runs a command line as the player (or as the console for null). */
    protected void run(Player player, String line) {
        server.command(player == null ? server.getConsoleSender() : player, line);
    }

    /** The lines the player was sent since the last call, cleared afterwards. */
    protected List<String> seen(Player player) {
        List<String> lines = List.copyOf(player.received());
        player.clearReceived();
        return lines;
    }

    /**
     * Unlike seen, this leaves the received lines in place, and it gives "" when nothing was sent.
     */
    protected String last(Player player) {
        List<String> lines = player.received();
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }

    protected File dataFile(String name) {
        return new File(plugin.getDataFolder(), name);
    }

    /** Joins a player without the first-join kit, their chat cleared. */
    protected Player join(String name) {
        // Set on the live config before the join, so the join itself hands out no kit.
        config().set("first-join.enabled", false);
        Player player = server.join(name);
        player.clearReceived();
        return player;
    }

    protected Player op(String name) {
        Player player = join(name);
        player.setOp(true);
        return player;
    }

    /** The lines the console was sent since the last call, cleared afterwards. */
    protected List<String> console() {
        List<String> lines = List.copyOf(server.getConsoleSender().received());
        server.getConsoleSender().clearReceived();
        return lines;
    }

    protected Inventory top(Player player) {
        return player.getOpenInventory().getTopInventory();
    }

    /** The slot of the open menu whose item carries this kit id, or -1. */
    protected int slotOf(Player player, String kitId) {
        Inventory top = top(player);
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            // Only items tagged with KIT_KEY count, and the first match wins.
            if (item != null && kitId.equals(item.getItemMeta().getPersistentDataContainer()
                    .get(KitManager.KIT_KEY, PersistentDataType.STRING))) {
                return slot;
            }
        }
        return -1;
    }

    /** How many of the material the player holds, armour and off-hand included. */
    protected int count(Player player, Material material) {
        int total = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            total += item != null && item.getType() == material ? item.getAmount() : 0;
        }
        return total;
    }

    /**
     * Reads the file from disk, so it shows what the plugin has written rather than the live
     * config.
     */
    protected YamlConfiguration yml(String name) {
        return YamlConfiguration.loadConfiguration(dataFile(name));
    }
}
