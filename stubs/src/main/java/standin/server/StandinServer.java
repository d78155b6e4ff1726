// Stand-in server: an in-process Paper-like server that loads plugins, runs their commands, events and tasks,
// keeps players and their menus, and prints everything a player would see.
package standin.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Collectors;

import io.papermc.paper.plugin.configuration.PluginMeta;
import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * The server. Creating one makes it Bukkit's server, enables the built-in "Vault" and "PlaceholderAPI"
 * plugins and then every plugin jar (or folder holding a plugin.yml) in {@code <root>/plugins/}, each
 * after the plugins named in its depend and softdepend that are there; their classes see each other.
 * Everything runs on the caller's thread; {@link #tick(int)} advances time.
 */
public class StandinServer implements Server {

    /**
     * No vanilla command exists beyond these, so any other label that no plugin registers gets the
     * "Unknown command" reply.
     */
    private static final Map<String, String> BUILTINS = Map.of(
            "op", "op <player>", "deop", "deop <player>", "perm", "perm <player> <node> <true|false>",
            "give", "give <player> <material> [amount]", "eco", "eco <player> <amount>",
            "papi", "papi parse <player> <text>", "stop", "stop");

    private final File root;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World("world");
    private final ConsoleSender console = new ConsoleSender();
    private final SimpleEconomy economy = new SimpleEconomy();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Map<?, ?>> permissions = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<UUID, Map<String, Boolean>> grants = new HashMap<>();
    private final List<String> output = new ArrayList<>();
    private final List<PluginLoader> loaders = new ArrayList<>();
    private final Map<String, File> pending = new LinkedHashMap<>();
    private boolean running = true;

    public StandinServer(File root) {
        this.root = root.getAbsoluteFile();
        Bukkit.setServer(this);
        readPlayers();
        // This built-in Vault registers SimpleEconomy for Economy at Normal priority itself when
        // enabled, so no separate economy plugin is needed.
        builtin("Vault", plugin -> servicesManager.register(Economy.class, economy, plugin, ServicePriority.Normal));
        builtin("PlaceholderAPI", plugin -> { });
        // Unlike Paper, which loads only jars, this also loads a folder that holds a plugin.yml,
        // such as a build's classes folder.
        File[] files = new File(this.root, "plugins").listFiles(file -> file.getName().endsWith(".jar")
                || new File(file, "plugin.yml").isFile());
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                try {
                    pending.put(String.valueOf(descriptor(file).get("name")), file);
                } catch (IOException | RuntimeException ex) {
                    print("Could not load " + file.getName() + ": " + ex);
                }
            }
            while (!pending.isEmpty()) {
                load(pending.remove(pending.keySet().iterator().next()));
            }
        }
    }

    private void load(File file) {
        try {
            loadPlugin(file);
        } catch (RuntimeException ex) {
            print("Could not load " + file.getName() + ": " + ex + (ex.getCause() == null ? "" : " caused by " + ex.getCause()));
        }
    }

    /** A plugin's class loader: its own classes first, then those of the other plugins. */
    private final class PluginLoader extends URLClassLoader {

        PluginLoader(File file) throws IOException {
            super(new URL[] {file.toURI().toURL()}, StandinServer.class.getClassLoader());
        }

        private Class<?> own(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : super.findClass(name);
            }
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return own(name);
            } catch (ClassNotFoundException missing) {
                for (PluginLoader other : loaders) {
                    if (other == this) {
                        continue;
                    }
                    try {
                        return other.own(name);
                    } catch (ClassNotFoundException ignored) {
                        // Not in that plugin.
                    }
                }
                throw missing;
            }
        }
    }

    /** The plugin.yml of a plugin jar or folder. */
    private static Map<?, ?> descriptor(File file) throws IOException {
        try (URLClassLoader reader = new URLClassLoader(new URL[] {file.toURI().toURL()}, null)) {
            URL url = reader.findResource("plugin.yml");
            if (url == null) {
                throw new IllegalArgumentException(file + " holds no plugin.yml");
            }
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            try (InputStream in = connection.getInputStream()) {
                return map(new Yaml().load(in));
            }
        }
    }

    /** Prints a line and keeps it in {@link #output()}. */
    public void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    /** Every line printed so far: log lines, "[Steve] ..." lines and console replies. */
    public List<String> output() {
        return output;
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel().intValue() >= Level.WARNING.intValue() ? record.getLevel().getName() + ": " : "";
                print("[" + name + "] " + level + new SimpleFormatter().formatMessage(record));
                Throwable thrown = record.getThrown();
                if (thrown != null) {
                    print("[" + name + "]   " + thrown + (thrown.getStackTrace().length > 0 ? " at " + thrown.getStackTrace()[0] : ""));
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    private void builtin(String name, Consumer<JavaPlugin> onEnable) {
        JavaPlugin plugin = new JavaPlugin() {
            @Override
            public void onEnable() {
                onEnable.accept(this);
            }
        };
        plugin.init(this, new PluginMeta(name, "stand-in", List.of("stand-in")), new File(root, "plugins/" + name), null, logger(name));
        enable(plugin);
    }

    private void enable(JavaPlugin plugin) {
        plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getPluginMeta().getVersion());
        pluginManager.enablePlugin(plugin);
    }

    /** Loads and enables a plugin jar or a folder with plugin.yml and classes (such as target/classes). */
    public Plugin loadPlugin(File file) {
        try {
            Map<?, ?> yml = descriptor(file);
            // depend and softdepend are treated alike: a listed plugin that is absent or failed to
            // load is simply skipped, whereas Paper refuses to enable a plugin whose hard
            // dependency is missing.
            List<String> before = new ArrayList<>(strings(yml.get("depend")));
            before.addAll(strings(yml.get("softdepend")));
            // No cycle check is made. Each dependency leaves pending before it loads, so if A and
            // B depend on each other, loading A first loads B, which finds A no longer pending and
            // enables before A.
            before.stream().map(pending::remove).filter(java.util.Objects::nonNull).forEach(this::load);
            PluginLoader loader = new PluginLoader(file);
            loaders.add(loader);
            String name = String.valueOf(yml.get("name"));
            if (pluginManager.getPlugin(name) != null) {
                throw new IllegalStateException("A plugin named " + name + " is already loaded");
            }
            List<String> authors = new ArrayList<>(strings(yml.get("author")));
            authors.addAll(strings(yml.get("authors")));
            JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(yml.get("main"))).getDeclaredConstructor().newInstance();
            plugin.init(this, new PluginMeta(name, String.valueOf(yml.get("version")), authors),
                    new File(root, "plugins/" + name), loader, logger(name));
            map(yml.get("commands")).forEach((key, value) -> {
                Map<?, ?> def = map(value);
                String label = String.valueOf(key).toLowerCase(Locale.ROOT);
                PluginCommand command = new PluginCommand(label, text(def.get("description")), text(def.get("usage")),
                        strings(def.get("aliases")), plugin);
                commands.putIfAbsent(label, command);
                command.getAliases().forEach(alias -> commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command));
                commands.put(name.toLowerCase(Locale.ROOT) + ":" + label, command);
            });
            // Only each node's default is used. Children listed under a permission are ignored,
            // unlike Bukkit, where granting a parent also grants its children.
            map(yml.get("permissions")).forEach((node, def) -> permissions.put(String.valueOf(node).toLowerCase(Locale.ROOT), map(def)));
            // No onLoad is called: each plugin is built, initialised and enabled at once, before
            // later plugins are even loaded, whereas Paper loads every plugin before enabling any.
            enable(plugin);
            return plugin;
        } catch (IOException | ReflectiveOperationException ex) {
            throw new IllegalStateException("Could not load " + file, ex);
        }
    }

    private static Map<?, ?> map(Object value) {
        return value instanceof Map<?, ?> m ? m : Map.of();
    }

    private static List<String> strings(Object value) {
        return value == null ? List.of() : value instanceof List<?> list
                ? list.stream().map(String::valueOf).toList() : List.of(String.valueOf(value));
    }

    private static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /** An explicit grant or denial, else the default of the permission in a plugin.yml, else op status. */
    public boolean hasPermission(Player player, String node) {
        String key = node.toLowerCase(Locale.ROOT);
        Boolean explicit = grants.getOrDefault(player.getUniqueId(), Map.of()).get(key);
        return explicit != null ? explicit : permissions.containsKey(key) ? defaultFor(permissions.get(key), player.isOp()) : player.isOp();
    }

    private static boolean defaultFor(Map<?, ?> def, boolean op) {
        // Only these spellings are recognised. Others, such as not_op, fall back to op status,
        // where Bukkit would read not_op as notop.
        return switch (String.valueOf(def.containsKey("default") ? def.get("default") : "op").toLowerCase(Locale.ROOT).replace(" ", "")) {
            case "true" -> true;
            case "false" -> false;
            case "notop", "!op", "non-op" -> !op;
            default -> op;
        };
    }

    /** Grants (true) or denies (false) a permission node explicitly; null removes the explicit setting. */
    public void setPermission(Player player, String node, Boolean value) {
        grants.computeIfAbsent(player.getUniqueId(), id -> new HashMap<>()).compute(node.toLowerCase(Locale.ROOT), (key, old) -> value);
    }

    /** A player known by name (any case), created with the offline-mode UUID when asked and new. */
    public Player known(String name, boolean create) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null && create) {
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            player = new Player(this, name, uuid, spawn());
            players.put(name.toLowerCase(Locale.ROOT), player);
        }
        return player;
    }

    /** Each player stands in a spot of their own, so a dropped item can be told apart. */
    private Location spawn() {
        return new Location(world, 16 * players.size(), 64, 0);
    }

    /** Logs the player in (their state lives on from an earlier visit) and fires PlayerJoinEvent. */
    public Player join(String name) {
        Player player = known(name, true);
        if (player.isOnline()) {
            throw new IllegalStateException(player.getName() + " is already online");
        }
        player.setOnline(true);
        print(player.getName() + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** Closes the player's menu, fires PlayerQuitEvent and logs them out. */
    public void quit(Player player) {
        if (!player.isOnline()) {
            throw new IllegalStateException(player.getName() + " is not online");
        }
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
        print(player.getName() + " left the game");
    }

    private void readPlayers() {
        File file = new File(root, "players.yml");
        if (!file.isFile()) {
            return;
        }
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            Object yml = new Yaml().load(in);
            map(map(yml).get("players")).forEach((id, value) -> {
                Map<?, ?> entry = map(value);
                String name = String.valueOf(entry.get("name"));
                // Only the name and persistent data come back from players.yml. Inventories, op
                // status, grants and balances are never saved, so they start fresh each run,
                // unlike a real server, which keeps inventories and ops across restarts.
                Player player = new Player(this, name, UUID.fromString(String.valueOf(id)), spawn());
                player.getPersistentDataContainer().load(map(entry.get("data")));
                players.put(name.toLowerCase(Locale.ROOT), player);
            });
        } catch (IOException ex) {
            print("Could not read players.yml: " + ex);
        }
    }

    private void savePlayers() {
        Map<String, Object> all = new LinkedHashMap<>();
        for (Player player : players.values()) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("name", player.getName());
            entry.put("data", player.getPersistentDataContainer().serialize());
            all.put(player.getUniqueId().toString(), entry);
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            Files.writeString(new File(root, "players.yml").toPath(), new Yaml(options).dump(Map.of("players", all)));
        } catch (IOException ex) {
            print("Could not write players.yml: " + ex);
        }
    }

    /** Gives items as /give does; what does not fit is dropped. */
    public void give(Player player, Material material, int amount) {
        player.getInventory().addItem(new ItemStack(material, amount)).values()
                .forEach(item -> world.dropItemNaturally(player.getLocation(), item));
    }

    /** The Vault economy the built-in Vault plugin provides. */
    public SimpleEconomy economy() {
        return economy;
    }

    public void setBalance(OfflinePlayer player, double amount) {
        economy.setBalance(player.getUniqueId(), amount);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    @Override
    public Player getPlayerExact(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public OfflinePlayer getOfflinePlayerIfCached(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new Inventory(holder, size, title);
    }

    @Override
    public ConsoleSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** A broadcast: every online player and the console get it. */
    @Override
    public void sendMessage(Component message) {
        getOnlinePlayers().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
    }

    /** Same as dispatchCommand: runs "/name args" (the slash is optional) for the sender. */
    public boolean command(CommandSender sender, String commandLine) {
        return dispatchCommand(sender, commandLine);
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.strip();
        line = line.startsWith("/") ? line.substring(1) : line;
        if (line.isEmpty()) {
            return false;
        }
        String[] words = line.split(" +");
        String label = words[0].toLowerCase(Locale.ROOT);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = commands.get(label);
        if (command != null) {
            if (!command.getPlugin().isEnabled()) {
                sender.sendMessage(Component.text("Cannot execute command '" + label + "' in plugin "
                        + command.getPlugin().getName() + " - plugin is disabled."));
                return true;
            }
            try {
                if (!command.execute(sender, label, args)) {
                    for (String usage : command.getUsage().replace("<command>", label).split("\n")) {
                        sender.sendMessage(Component.text(usage));
                    }
                }
            } catch (Throwable ex) {
                sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command"));
                command.getPlugin().getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + line + "' in plugin "
                        + command.getPlugin().getName(), ex);
            }
            return true;
        }
        if (BUILTINS.containsKey(label)) {
            builtin(sender, label, args);
            return true;
        }
        // This reply is not Paper's unknown-command message, and it names the word as typed,
        // before lower-casing.
        sender.sendMessage(Component.text("Unknown command: " + words[0]));
        return false;
    }

    /** The stand-in's own commands, for the console and ops. */
    private void builtin(CommandSender sender, String label, String[] args) {
        String reply;
        try {
            // Op status alone admits a player to these commands, and a node set with perm has no
            // effect on them, unlike Paper, where vanilla commands also honour permission nodes.
            if (sender instanceof Player player && !player.isOp()) {
                reply = "You do not have permission to use /" + label + ".";
            } else if (label.equals("stop")) {
                stop();
                return;
            } else if (label.equals("give")) {
                Player player = need(getPlayerExact(args[0]), args[0]);
                Material material = Material.valueOf(args[1].toUpperCase(Locale.ROOT).replace("MINECRAFT:", ""));
                int amount = args.length > 2 ? Integer.parseInt(args[2]) : 1;
                give(player, material, amount);
                reply = "Gave " + amount + " " + material + " to " + player.getName();
            } else {
                String name = args[label.equals("papi") ? 1 : 0];
                // op, deop, perm and eco create a player record for an unknown name with no
                // account lookup, so "op Alex" makes an offline Alex who later joins as op; papi
                // parse only finds players already known.
                Player player = need(known(name, !label.equals("papi")), name);
                reply = switch (label + (args[0].equals("parse") ? " parse" : "")) {
                    case "op", "deop" -> {
                        player.setOp(label.equals("op"));
                        yield "Made " + player.getName() + (player.isOp() ? " a server operator" : " no longer a server operator");
                    }
                    case "perm" -> {
                        if (!List.of("true", "false").contains(args[2])) {
                            throw new IllegalArgumentException("true or false");
                        }
                        setPermission(player, args[1], args[2].equals("true"));
                        yield "Set " + args[1] + " to " + args[2] + " for " + player.getName();
                    }
                    case "eco" -> {
                        setBalance(player, Double.parseDouble(args[1]));
                        yield "Set the balance of " + player.getName() + " to " + args[1];
                    }
                    case "papi parse" -> PlaceholderAPI.setPlaceholders(player, String.join(" ", Arrays.copyOfRange(args, 2, args.length)));
                    default -> "Usage: " + BUILTINS.get(label);
                };
            }
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException ex) {
            reply = "Usage: " + BUILTINS.get(label) + (ex instanceof IllegalArgumentException ? " (" + ex.getMessage() + ")" : "");
        }
        sender.sendMessage(Component.text(reply));
    }

    private static Player need(Player player, String name) {
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }

    /** Completions for the last word of a command line (a trailing space starts an empty word), or command names. */
    public List<String> tab(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        int space = line.indexOf(' ');
        if (space < 0) {
            Set<String> names = new TreeSet<>(commands.keySet());
            // Built-in names are offered only to the console and ops. Every plugin command name is
            // offered whatever the sender's permissions, and name:label forms are left out, where
            // Paper lists the prefixed forms and hides commands the player may not use.
            if (!(sender instanceof Player player) || player.isOp()) {
                names.addAll(BUILTINS.keySet());
            }
            return names.stream().filter(name -> !name.contains(":") && name.startsWith(line.toLowerCase(Locale.ROOT))).toList();
        }
        String label = line.substring(0, space).toLowerCase(Locale.ROOT);
        String[] args = line.substring(space + 1).split(" ", -1);
        PluginCommand command = commands.get(label);
        List<String> result = null;
        if (command != null && command.getPlugin().isEnabled()) {
            try {
                result = command.tabComplete(sender, label, args);
            } catch (Throwable ex) {
                command.getPlugin().getLogger().log(Level.SEVERE, "Exception while tab completing '" + line + "'", ex);
                return List.of();
            }
        } else if (!BUILTINS.containsKey(label)) {
            return List.of();
        }
        if (result != null) {
            return result;
        }
        String last = args[args.length - 1].toLowerCase(Locale.ROOT);
        return getOnlinePlayers().stream().map(Player::getName).filter(name -> name.toLowerCase(Locale.ROOT).startsWith(last)).toList();
    }

    private record Spot(Inventory inventory, int slot) {
    }

    /** Raw slots: the menu first, then the player's storage rows (slots 9-35), then the hotbar (0-8). */
    private Spot spot(Player player, int raw) {
        Inventory top = player.getOpenInventory().getTopInventory();
        int size = top.getSize();
        if (raw < 0 || raw >= size + 36) {
            throw new IllegalArgumentException("No raw slot " + raw + " (0-" + (size + 35) + ")");
        }
        int bottom = raw - size;
        return raw < size ? new Spot(top, raw) : new Spot(player.getInventory(), bottom < 27 ? bottom + 9 : bottom - 27);
    }

    private static ItemStack withAmount(ItemStack item, int amount) {
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }

    /**
     * Fires InventoryClickEvent; if no handler cancelled it and the same menu is still open, a LEFT or
     * RIGHT click moves items between the slot and the cursor as in the game.
     */
    public void click(Player player, int rawSlot, ClickType click) {
        InventoryView view = player.getOpenInventory();
        Spot spot = spot(player, rawSlot);
        InventoryClickEvent event = new InventoryClickEvent(view, spot.inventory, spot.slot, click);
        pluginManager.callEvent(event);
        // Other click types, such as SHIFT_LEFT or NUMBER_KEY, fire the event but then move
        // nothing, unlike the game.
        if (event.isCancelled() || player.getOpenInventory().getTopInventory() != view.getTopInventory()
                || (click != ClickType.LEFT && click != ClickType.RIGHT)) {
            return;
        }
        boolean right = click == ClickType.RIGHT;
        ItemStack here = spot.inventory.getItem(spot.slot);
        ItemStack cursor = player.getItemOnCursor();
        if (cursor.getType().isAir()) {
            if (here != null) {
                int take = right ? (here.getAmount() + 1) / 2 : here.getAmount();
                player.setItemOnCursor(withAmount(here, take));
                spot.inventory.setItem(spot.slot, withAmount(here, here.getAmount() - take));
            }
        } else if (here == null || here.isSimilar(cursor)) {
            int have = here == null ? 0 : here.getAmount();
            int put = Math.min(right ? 1 : cursor.getAmount(), cursor.getMaxStackSize() - have);
            if (put > 0) {
                spot.inventory.setItem(spot.slot, withAmount(cursor, have + put));
                player.setItemOnCursor(withAmount(cursor, cursor.getAmount() - put));
            }
        } else {
            spot.inventory.setItem(spot.slot, cursor);
            player.setItemOnCursor(here);
        }
    }

    /**
     * Drags the cursor over raw slots: fires InventoryDragEvent for those that are empty or hold the same
     * item, and, uncancelled, spreads the cursor evenly over them; the remainder stays on the cursor.
     */
    public void drag(Player player, int... rawSlots) {
        ItemStack cursor = player.getItemOnCursor();
        if (cursor.getType().isAir()) {
            throw new IllegalStateException(player.getName() + " holds nothing on the cursor");
        }
        InventoryView view = player.getOpenInventory();
        Map<Integer, Spot> targets = new LinkedHashMap<>();
        for (int raw : rawSlots) {
            Spot spot = spot(player, raw);
            ItemStack here = spot.inventory.getItem(spot.slot);
            if (targets.size() < cursor.getAmount()
                    && (here == null || here.isSimilar(cursor) && here.getAmount() < cursor.getMaxStackSize())) {
                targets.put(raw, spot);
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        InventoryDragEvent event = new InventoryDragEvent(view, targets.keySet());
        pluginManager.callEvent(event);
        if (event.isCancelled() || player.getOpenInventory().getTopInventory() != view.getTopInventory()) {
            return;
        }
        int left = cursor.getAmount();
        // Only the even split of a left-button drag is made; there is no right-button drag that
        // puts one item in each slot. For example, 10 items over 3 slots put 3 in each and leave 1
        // on the cursor.
        int each = left / targets.size();
        for (Spot spot : targets.values()) {
            ItemStack here = spot.inventory.getItem(spot.slot);
            int have = here == null ? 0 : here.getAmount();
            int put = Math.min(each, cursor.getMaxStackSize() - have);
            spot.inventory.setItem(spot.slot, withAmount(cursor, have + put));
            left -= put;
        }
        player.setItemOnCursor(withAmount(cursor, left));
    }

    /** Closes the player's menu (InventoryCloseEvent, then the cursor goes back to the inventory). */
    public void close(Player player) {
        player.closeInventory();
    }

    /** The open menu's title and filled slots, the player's inventory by raw slot, and the cursor. */
    public String look(Player player) {
        InventoryView view = player.getOpenInventory();
        int size = view.getTopInventory().getSize();
        // With no menu open the top inventory is the 5-slot crafting grid.
        boolean menu = size % 9 == 0;
        StringBuilder out = new StringBuilder(menu ? "Menu \"" + plain(view.title()) + "\" (" + size + " slots):"
                : player.getName() + " has no menu open.");
        for (int from : menu ? new int[] {0, size} : new int[] {size}) {
            Map<Integer, ItemStack> slots = new LinkedHashMap<>();
            for (int raw = from; raw < (from < size ? size : size + 36); raw++) {
                Spot spot = spot(player, raw);
                slots.put(raw, spot.inventory.getItem(spot.slot));
            }
            out.append(from == size ? "\nInventory (raw slots):" : "").append(list(slots));
        }
        return out.append("\nCursor: ").append(describe(player.getItemOnCursor())).toString();
    }

    /** The player's inventory by slot, armour, off-hand, cursor, stats, effects and balance. */
    public String inv(Player player) {
        ItemStack[] contents = player.getInventory().getContents();
        Map<Integer, ItemStack> slots = new LinkedHashMap<>();
        for (int slot = 0; slot < 36; slot++) {
            slots.put(slot, contents[slot]);
        }
        StringBuilder out = new StringBuilder(player.getName() + "'s inventory:").append(list(slots));
        String[] names = {"boots", "leggings", "chestplate", "helmet", "off-hand"};
        for (int i : new int[] {3, 2, 1, 0, 4}) {
            out.append("\n  ").append(names[i]).append(": ").append(describe(contents[36 + i]));
        }
        Collection<PotionEffect> effects = player.getActivePotionEffects();
        return out.append(String.format(Locale.ROOT, "%nCursor: %s%nLevel %d, health %.1f/20.0, food %d, saturation %.1f%nEffects: %s%nBalance: %.2f",
                describe(player.getItemOnCursor()), player.getLevel(), player.getHealth(), player.getFoodLevel(), player.getSaturation(),
                effects.isEmpty() ? "none" : effects.stream().map(PotionEffect::toString).collect(Collectors.joining(", ")),
                economy.getBalance(player))).toString();
    }

    /** One line per filled slot, a run of equal items as one "[first-last]" line. */
    private static String list(Map<Integer, ItemStack> slots) {
        StringBuilder out = new StringBuilder();
        List<Integer> keys = new ArrayList<>(slots.keySet());
        for (int i = 0; i < keys.size(); i++) {
            ItemStack item = slots.get(keys.get(i));
            int end = i;
            while (item != null && end + 1 < keys.size() && item.equals(slots.get(keys.get(end + 1)))) {
                end++;
            }
            if (item != null) {
                out.append("\n  [").append(keys.get(i)).append(end > i ? "-" + keys.get(end) : "").append("] ").append(describe(item));
            }
            i = end;
        }
        return out.length() == 0 ? "\n  (empty)" : out.toString();
    }

    /** MATERIAL xN "name" lore: a / b enchants: sharpness 2 damage 3 (glint); "empty" for none. */
    public static String describe(ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return "empty";
        }
        StringBuilder out = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta.hasDisplayName()) {
            out.append(" \"").append(plain(meta.displayName())).append('"');
        }
        if (meta.hasLore()) {
            out.append(" lore: ").append(meta.lore().stream().map(StandinServer::plain).collect(Collectors.joining(" / ")));
        }
        if (!meta.getEnchants().isEmpty()) {
            out.append(" enchants: ").append(meta.getEnchants().entrySet().stream()
                    .map(e -> e.getKey().getKey().getKey() + " " + e.getValue()).collect(Collectors.joining(", ")));
        }
        if (meta instanceof Damageable d && d.hasDamage()) {
            out.append(" damage ").append(d.getDamage());
        }
        return out.append(Boolean.TRUE.equals(meta.getEnchantmentGlintOverride()) ? " (glint)" : "").toString();
    }

    /** Advances the given number of ticks: scheduled tasks run, effects run down. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
            getOnlinePlayers().forEach(Player::tick);
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** Disables the plugins (last enabled first), logs everyone out and saves players.yml. */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        List<Plugin> enabled = new ArrayList<>(List.of(pluginManager.getPlugins()));
        for (int i = enabled.size() - 1; i >= 0; i--) {
            pluginManager.disablePlugin(enabled.get(i));
        }
        for (Player player : getOnlinePlayers()) {
            player.setOnline(false);
            print(player.getName() + " left the game");
        }
        PlaceholderAPI.unregisterAll();
        savePlayers();
        for (PluginLoader loader : loaders) {
            try {
                loader.close();
            } catch (IOException ignored) {
                // Already unusable.
            }
        }
        print("Server stopped");
    }

    /** The console as a command sender: it has every permission and prints what it is told. */
    public final class ConsoleSender implements ConsoleCommandSender {

        private final List<String> received = new ArrayList<>();

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public void sendMessage(Component message) {
            received.add(plain(message));
            print(plain(message));
        }

        /** Every line the console was sent. */
        public List<String> received() {
            return received;
        }

        public void clearReceived() {
            received.clear();
        }
    }
}
