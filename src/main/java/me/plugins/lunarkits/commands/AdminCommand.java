/*
 * Runs the administrative command for kits and supplies its tab completions. Each call first
 * checks the lunarkits.admin permission, then lowercases the first argument and dispatches it to a
 * private handler along with the remaining arguments. Handlers validate their arguments and
 * resolve kits through the plugin's kit manager. Commands that change a kit or cooldown data call
 * that manager's save after the change, and every result is reported through Messages keys. The
 * only state the class holds is the plugin reference, and managers are fetched from it on every
 * call, so handlers see whatever a reload has installed.
 */
package me.plugins.lunarkits.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.plugins.lunarkits.LunarKits;
import me.plugins.lunarkits.gui.EditMenu;
import me.plugins.lunarkits.gui.LayoutMenu;
import me.plugins.lunarkits.gui.PreviewMenu;
import me.plugins.lunarkits.managers.ClaimResult;
import me.plugins.lunarkits.managers.KitManager;
import me.plugins.lunarkits.models.Kit;
import me.plugins.lunarkits.utils.Items;
import me.plugins.lunarkits.utils.Messages;
import me.plugins.lunarkits.utils.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/** {@code /lunarkits} admin command and tab completion. */
public class AdminCommand implements CommandExecutor, TabCompleter {

    /**
     * Used only for first-argument tab completion; the dispatch switch in onCommand also accepts
     * the aliases layout and slots, which are therefore never suggested.
     */
    private static final List<String> SUBCOMMANDS = List.of(
            "help", "reload", "list", "info", "create", "createempty", "delete", "edit", "editormenu",
            "items", "icon", "set", "give", "preview", "resetcooldown", "cooldowns", "save");

    /**
     * Keys offered by tab completion and listed in the unknown-property message; this list has to
     * be kept in step with the cases in set, or users will be shown keys that fail or miss keys
     * that work.
     */
    private static final List<String> SETTABLE = List.of(
            "display-name", "cooldown", "permission", "price", "slot", "page", "priority",
            "one-time", "require-permission", "clear-inventory", "announce",
            "custom-model-data", "xp-levels", "health", "hunger", "saturation", "icon");

    /**
     * Source of every manager and service used here; looked up on each call rather than cached, so
     * a reload that replaces managers takes effect at once.
     */
    private final LunarKits plugin;

    public AdminCommand(LunarKits plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        // The permission gate comes before everything, including help, so a sender without it only
        // ever sees the no-permission message.
        if (!sender.hasPermission("lunarkits.admin")) {
            Messages.send(sender, "no-permission-command");
            return true;
        }
        if (args.length == 0) {
            Messages.sendList(sender, "help");
            return true;
        }
        // Locale.ROOT keeps the lowercasing independent of the server's default locale, so a
        // subcommand such as INFO still matches info on every system.
        String sub = args[0].toLowerCase(Locale.ROOT);
        // Strips the subcommand so every handler indexes its own arguments from zero; with a
        // single argument this yields an empty array rather than failing.
        String[] rest = Arrays.copyOfRange(args, 1, args.length);
        switch (sub) {
            case "help" -> Messages.sendList(sender, "help");
            case "reload" -> reload(sender);
            case "list" -> list(sender);
            case "info" -> info(sender, rest);
            case "create" -> create(sender, rest, true);
            case "createempty" -> create(sender, rest, false);
            case "delete" -> delete(sender, rest);
            case "edit" -> edit(sender, rest);
            case "editormenu", "layout", "slots" -> editorMenu(sender);
            case "items" -> items(sender, rest);
            case "icon" -> icon(sender, rest);
            case "set" -> set(sender, rest);
            case "give" -> give(sender, rest);
            case "preview" -> preview(sender, rest);
            case "resetcooldown" -> resetCooldown(sender, rest);
            case "cooldowns" -> cooldowns(sender, rest);
            case "save" -> {
                plugin.saveEverything();
                Messages.send(sender, "saved");
            }
            // Echoes the raw first argument, not the lowercased form, so the user sees exactly
            // what they typed.
            default -> Messages.send(sender, "unknown-subcommand", "input", args[0]);
        }
        // Always returns true so the server never prints the command's registered usage text; each
        // handler sends its own usage message instead.
        return true;
    }

    // --- Subcommands ----------------------------------------------------------

    private void reload(CommandSender sender) {
        // The elapsed time covers only reloadEverything, and the kit count is read after the
        // reload so it reflects the newly loaded kits.
        long start = System.currentTimeMillis();
        try {
            plugin.reloadEverything();
            Messages.send(sender, "reloaded",
                    "ms", System.currentTimeMillis() - start,
                    "kits", plugin.getKitManager().getAllKits().size());
        } catch (Exception ex) {
            // String.valueOf turns a null exception message into the text "null" instead of
            // throwing while the failure is being reported.
            Messages.send(sender, "reload-failed", "error", String.valueOf(ex.getMessage()));
            plugin.getLogger().severe("Reload failed: " + ex);
        }
    }

    private void list(CommandSender sender) {
        var kits = plugin.getKitManager().getSorted();
        if (kits.isEmpty()) {
            Messages.send(sender, "no-kits");
            return;
        }
        Messages.send(sender, "list-header", "count", kits.size());
        for (Kit k : kits) {
            // Builds one line per kit; the price segment appears only when the price is above zero
            // and the one-time tag only when the flag is set, so free repeatable kits show just
            // id, items and cooldown.
            Messages.sendRaw(sender, "<gray>- <white>" + k.getId()
                    + " <dark_gray>| <gray>items <white>" + k.getTotalItemCount()
                    + " <dark_gray>| <gray>cooldown <white>" + (k.inheritsCooldown() ? "default" : TimeUtil.format(k.getCooldownSeconds()))
                    + (k.getPrice() > 0 ? " <dark_gray>| <gray>price <white>" + plugin.getEconomyManager().format(k.getPrice()) : "")
                    + (k.isOneTime() ? " <dark_gray>| <gold>one-time" : ""));
        }
    }

    private void info(CommandSender sender, String[] args) {
        Kit kit = requireKit(sender, args, 0);
        if (kit == null) {
            return;
        }
        Messages.send(sender, "info-header", "kit", kit.getDisplayName());
        Messages.sendRaw(sender, "<gray>Id: <white>" + kit.getId());
        Messages.sendRaw(sender, "<gray>Permission: <white>" + kit.getPermission() + " <dark_gray>(required: " + kit.isRequirePermission() + ")");
        // A kit that inherits its cooldown shows the configured settings.default-cooldown, read
        // through TimeUtil.parseSeconds with the same second argument that set uses for the
        // cooldown key.
        Messages.sendRaw(sender, "<gray>Cooldown: <white>" + (kit.inheritsCooldown()
                ? "default (" + TimeUtil.parseSeconds(plugin.getConfigManager().getConfig().get("settings.default-cooldown"), 10) + "s)"
                : TimeUtil.format(kit.getCooldownSeconds())));
        Messages.sendRaw(sender, "<gray>Price: <white>" + plugin.getEconomyManager().format(kit.getPrice()));
        // A negative slot is shown as auto rather than as the number.
        Messages.sendRaw(sender, "<gray>Icon: <white>" + kit.getIcon().name()
                + " <dark_gray>| <gray>page <white>" + kit.getPage() + " <dark_gray>| <gray>slot <white>" + (kit.getSlot() < 0 ? "auto" : kit.getSlot()));
        Messages.sendRaw(sender, "<gray>Contents: <white>" + kit.getItems().size() + " items, "
                + kit.getEffects().size() + " effects, " + kit.getCommands().size() + " commands");
        Messages.sendRaw(sender, "<gray>Flags: <white>one-time=" + kit.isOneTime()
                + ", clear-inventory=" + kit.isClearInventory() + ", announce=" + kit.isAnnounce());
    }

    private void create(CommandSender sender, String[] args, boolean fromInventory) {
        if (args.length < 1) {
            Messages.send(sender, "usage", "usage", "/lunarkits create <id>");
            return;
        }
        // The id is lowercased before validation and storage, while the error message echoes the
        // argument as typed.
        String id = args[0].toLowerCase(Locale.ROOT);
        if (!KitManager.isValidId(id)) {
            Messages.send(sender, "invalid-kit-id", "kit", args[0]);
            return;
        }
        // Only the inventory variant needs a player, so createempty still works from the console.
        if (fromInventory && !(sender instanceof Player)) {
            Messages.send(sender, "players-only");
            return;
        }
        // Read before creating so the reply can tell a new kit (kit-created) from one whose id
        // already existed and was replaced (kit-updated).
        boolean existed = plugin.getKitManager().exists(id);
        // The Player cast only runs when fromInventory is true, which the earlier check has
        // already tied to a Player sender.
        Kit kit = fromInventory
                ? plugin.getKitManager().createFromPlayer((Player) sender, id)
                : plugin.getKitManager().createEmpty(id);
        Messages.send(sender, existed ? "kit-updated" : "kit-created",
                "kit", kit.getId(), "items", kit.getTotalItemCount());
    }

    private void delete(CommandSender sender, String[] args) {
        Kit kit = requireKit(sender, args, 0);
        if (kit == null) {
            return;
        }
        // Deletes by the resolved kit's id rather than the raw argument, so the id in the
        // confirmation is the stored one.
        plugin.getKitManager().delete(kit.getId());
        Messages.send(sender, "kit-deleted", "kit", kit.getId());
    }

    private void edit(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            Messages.send(sender, "players-only");
            return;
        }
        Kit kit = requireKit(sender, args, 0);
        if (kit == null) {
            return;
        }
        EditMenu.open(player, kit);
    }

    private void editorMenu(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            Messages.send(sender, "players-only");
            return;
        }
        if (plugin.getKitManager().getAllKits().isEmpty()) {
            Messages.send(sender, "no-kits");
            return;
        }
        // Opens the layout editor at page 1; the empty-kit check before it means the menu is never
        // opened with nothing to arrange.
        LayoutMenu.open(player, 1, null);
    }

    private void items(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            Messages.send(sender, "players-only");
            return;
        }
        Kit kit = requireKit(sender, args, 0);
        if (kit == null) {
            return;
        }
        // The sender's inventory replaces the kit's contents in memory first, and save then
        // persists it; skipping save would leave the change unpersisted.
        plugin.getKitManager().captureInventory(player, kit);
        plugin.getKitManager().save();
        Messages.send(sender, "kit-items-updated", "kit", kit.getId(), "items", kit.getTotalItemCount());
    }

    private void icon(CommandSender sender, String[] args) {
        Kit kit = requireKit(sender, args, 0);
        if (kit == null) {
            return;
        }
        // An explicit material name wins; with no name, a player's main-hand item is used, and air
        // counts as no choice. A console sender without a name ends with null and is told "your
        // hand".
        Material material = null;
        if (args.length >= 2) {
            material = Items.material(args[1], null);
        } else if (sender instanceof Player player) {
            Material held = player.getInventory().getItemInMainHand().getType();
            material = held.isAir() ? null : held;
        }
        if (material == null) {
            Messages.send(sender, "invalid-material", "value", args.length >= 2 ? args[1] : "your hand");
            return;
        }
        kit.setIcon(material);
        plugin.getKitManager().save();
        Messages.send(sender, "kit-property-set", "kit", kit.getId(), "key", "icon", "value", material.name());
    }

    private void set(CommandSender sender, String[] args) {
        if (args.length < 3) {
            Messages.send(sender, "usage", "usage", "/lunarkits set <kit> <key> <value>");
            return;
        }
        Kit kit = requireKit(sender, args, 0);
        if (kit == null) {
            return;
        }
        String key = args[1].toLowerCase(Locale.ROOT);
        // Everything after the key is joined with spaces, so set warrior display-name Big Warrior
        // stores the value "Big Warrior".
        String value = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        try {
            switch (key) {
                case "display-name" -> kit.setDisplayName(value);
                case "cooldown" -> kit.setCooldownSeconds(TimeUtil.parseSeconds(value, 10));
                case "permission" -> kit.setPermission(value);
                case "price" -> kit.setPrice(Double.parseDouble(value));
                case "slot" -> kit.setSlot(Integer.parseInt(value));
                case "page" -> kit.setPage(Integer.parseInt(value));
                case "priority" -> kit.setPriority(Integer.parseInt(value));
                // Boolean.parseBoolean never throws: any value other than true in any letter case,
                // such as yes or 1, sets the flag to false.
                case "one-time" -> kit.setOneTime(Boolean.parseBoolean(value));
                case "require-permission" -> kit.setRequirePermission(Boolean.parseBoolean(value));
                case "clear-inventory" -> kit.setClearInventory(Boolean.parseBoolean(value));
                case "announce" -> kit.setAnnounce(Boolean.parseBoolean(value));
                case "custom-model-data" -> kit.setCustomModelData(Integer.parseInt(value));
                case "xp-levels" -> kit.setXpLevels(Integer.parseInt(value));
                case "health" -> kit.setHealth(Double.parseDouble(value));
                case "hunger" -> kit.setHunger(Integer.parseInt(value));
                case "saturation" -> kit.setSaturation(Float.parseFloat(value));
                // The icon key goes through Items.material instead of a parser, so a bad name gets
                // its own invalid-material message and returns before the save.
                case "icon" -> {
                    Material material = Items.material(value, null);
                    if (material == null) {
                        Messages.send(sender, "invalid-material", "value", value);
                        return;
                    }
                    kit.setIcon(material);
                }
                // Returning here and from the icon branch skips the save, so only a recognised and
                // successfully parsed value is persisted.
                default -> {
                    Messages.send(sender, "unknown-property", "key", key, "keys", String.join(", ", SETTABLE));
                    return;
                }
            }
        } catch (NumberFormatException ex) {
            Messages.send(sender, "invalid-number", "value", value);
            return;
        }
        // Reached only after a setter has run, so the reply echoes the raw value text rather than
        // the parsed number.
        plugin.getKitManager().save();
        Messages.send(sender, "kit-property-set", "kit", kit.getId(), "key", key, "value", value);
    }

    private void give(CommandSender sender, String[] args) {
        if (args.length < 2) {
            Messages.send(sender, "usage", "usage", "/lunarkits give <player|*> <kit> [-f]");
            return;
        }
        // The kit is the second argument here, so requireKit, which reads index 0, cannot be used.
        Kit kit = plugin.getKitManager().getKit(args[1]);
        if (kit == null) {
            Messages.send(sender, "kit-not-found", "kit", args[1]);
            return;
        }
        // The force flag is the third argument, accepted as -f or force in any letter case, and is
        // passed unchanged to the claim service.
        boolean force = args.length >= 3 && (args[2].equalsIgnoreCase("-f") || args[2].equalsIgnoreCase("force"));
        List<Player> targets = new ArrayList<>();
        // The wildcard targets every online player; with nobody online the loop does nothing and
        // the reply reports a count of 0.
        if (args[0].equals("*")) {
            targets.addAll(Bukkit.getOnlinePlayers());
        } else {
            // Only an exact online name resolves; offline players cannot be given a kit.
            Player target = Bukkit.getPlayerExact(args[0]);
            if (target == null) {
                Messages.send(sender, "player-not-found", "player", args[0]);
                return;
            }
            targets.add(target);
        }
        int given = 0;
        for (Player target : targets) {
            ClaimResult result = plugin.getKitService().claim(target, kit, force);
            if (result.isSuccess()) {
                given++;
            } else if (targets.size() == 1) {
                Messages.send(sender, "give-failed", "player", target.getName(), "reason", result.name());
            }
        }
        Messages.send(sender, "kit-given", "kit", kit.getId(), "count", given);
    }

    private void preview(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            Messages.send(sender, "players-only");
            return;
        }
        Kit kit = requireKit(sender, args, 0);
        if (kit == null) {
            return;
        }
        PreviewMenu.open(player, kit);
    }

    private void resetCooldown(CommandSender sender, String[] args) {
        if (args.length < 1) {
            Messages.send(sender, "usage", "usage", "/lunarkits resetcooldown <player|*> [kit]");
            return;
        }
        // With the wildcard and a kit, only online players' entries for that kit are cleared;
        // without a kit the argument-less clearAll is called instead.
        if (args[0].equals("*")) {
            if (args.length >= 2) {
                Kit kit = plugin.getKitManager().getKit(args[1]);
                if (kit == null) {
                    Messages.send(sender, "kit-not-found", "kit", args[1]);
                    return;
                }
                for (Player online : Bukkit.getOnlinePlayers()) {
                    plugin.getCooldownManager().clear(online.getUniqueId(), kit.getId());
                }
                Messages.send(sender, "cooldown-reset-all-kit", "kit", kit.getId());
            } else {
                plugin.getCooldownManager().clearAll();
                Messages.send(sender, "cooldown-reset-all");
            }
            // Both wildcard branches save before returning, so the single-player path below has
            // its own save at the end.
            plugin.getCooldownManager().save();
            return;
        }
        // An online player is tried first, then the server's offline-player cache; only when both
        // give null is the name reported as not found.
        OfflinePlayer target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            target = Bukkit.getOfflinePlayerIfCached(args[0]);
        }
        if (target == null) {
            Messages.send(sender, "player-not-found", "player", args[0]);
            return;
        }
        if (args.length >= 2) {
            Kit kit = plugin.getKitManager().getKit(args[1]);
            if (kit == null) {
                Messages.send(sender, "kit-not-found", "kit", args[1]);
                return;
            }
            plugin.getCooldownManager().clear(target.getUniqueId(), kit.getId());
            Messages.send(sender, "cooldown-reset", "player", args[0], "kit", kit.getId());
        } else {
            plugin.getCooldownManager().clearAll(target.getUniqueId());
            Messages.send(sender, "cooldown-reset-player", "player", args[0]);
        }
        plugin.getCooldownManager().save();
    }

    private void cooldowns(CommandSender sender, String[] args) {
        if (args.length < 1) {
            Messages.send(sender, "usage", "usage", "/lunarkits cooldowns <player>");
            return;
        }
        OfflinePlayer target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            target = Bukkit.getOfflinePlayerIfCached(args[0]);
        }
        if (target == null) {
            Messages.send(sender, "player-not-found", "player", args[0]);
            return;
        }
        // An empty snapshot means nothing to list, so only the no-cooldowns message is sent.
        Map<String, Long> snapshot = plugin.getCooldownManager().snapshot(target.getUniqueId());
        if (snapshot.isEmpty()) {
            Messages.send(sender, "no-cooldowns", "player", args[0]);
            return;
        }
        Messages.send(sender, "cooldown-header", "player", args[0], "count", snapshot.size());
        long now = System.currentTimeMillis();
        // An expiry of Long.MAX_VALUE is shown as permanent; any other expiry is shown as its
        // distance from the current time, measured once before the loop so every line uses the
        // same now.
        snapshot.forEach((kitId, expiry) -> Messages.sendRaw(sender,
                "<gray>- <white>" + kitId + " <dark_gray>| <yellow>"
                        + (expiry == Long.MAX_VALUE ? "permanent" : TimeUtil.formatMillis(expiry - now))));
    }

    /**
     * Sends either the usage message or kit-not-found before returning null, so callers only need
     * to return on null without messaging again.
     */
    private Kit requireKit(CommandSender sender, String[] args, int index) {
        if (args.length <= index) {
            Messages.send(sender, "usage", "usage", "/lunarkits <sub> <kit>");
            return null;
        }
        Kit kit = plugin.getKitManager().getKit(args[index]);
        if (kit == null) {
            Messages.send(sender, "kit-not-found", "kit", args[index]);
        }
        return kit;
    }

    // --- Tab completion -------------------------------------------------------

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, String[] args) {
        // Senders without the admin permission get no suggestions, matching the gate in onCommand.
        if (!sender.hasPermission("lunarkits.admin")) {
            return List.of();
        }
        // The first argument completes subcommand names; later positions depend on the subcommand,
        // lowercased the same way as in onCommand.
        if (args.length == 1) {
            return filter(SUBCOMMANDS, args[0]);
        }
        String sub = args[0].toLowerCase(Locale.ROOT);
        if (args.length == 2) {
            return switch (sub) {
                case "info", "delete", "edit", "items", "icon", "set", "preview" ->
                        filter(plugin.getKitManager().getIds(), args[1]);
                // The wildcard "*" is offered because give and resetcooldown accept it.
                case "give", "resetcooldown" -> filter(onlineNames(true), args[1]);
                // The cooldowns subcommand takes one player and no wildcard, so only online names
                // are offered.
                case "cooldowns" -> filter(onlineNames(false), args[1]);
                // A new kit id is free text, so nothing is suggested for create and createempty.
                case "create", "createempty" -> List.of();
                default -> List.of();
            };
        }
        if (args.length == 3) {
            return switch (sub) {
                case "give", "resetcooldown" -> filter(plugin.getKitManager().getIds(), args[2]);
                // For set, the third argument is the property key, completed from SETTABLE.
                case "set" -> filter(SETTABLE, args[2]);
                case "icon" -> filter(materialNames(), args[2]);
                default -> List.of();
            };
        }
        if (args.length == 4) {
            if (sub.equals("give")) {
                return filter(List.of("-f"), args[3]);
            }
            // Only set <kit> icon <value> gets value completion, with material names; other keys
            // take free text and get no suggestions.
            if (sub.equals("set") && args[2].equalsIgnoreCase("icon")) {
                return filter(materialNames(), args[3]);
            }
        }
        return List.of();
    }

    /**
     * The wildcard, when included, comes first, followed by online names in the server's iteration
     * order.
     */
    private List<String> onlineNames(boolean includeWildcard) {
        List<String> names = new ArrayList<>();
        if (includeWildcard) {
            names.add("*");
        }
        for (Player online : Bukkit.getOnlinePlayers()) {
            names.add(online.getName());
        }
        return names;
    }

    /**
     * Rebuilt on each call from every Material that is an item and not air, so block-only
     * materials are never suggested.
     */
    private List<String> materialNames() {
        List<String> names = new ArrayList<>();
        for (Material material : Material.values()) {
            if (material.isItem() && !material.isAir()) {
                names.add(material.name());
            }
        }
        return names;
    }

    /**
     * Case-insensitive prefix match in source order: prefix di matches DIAMOND_SWORD but not
     * BLUE_DYE.
     */
    private List<String> filter(List<String> source, String prefix) {
        String lower = prefix.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String value : source) {
            if (value.toLowerCase(Locale.ROOT).startsWith(lower)) {
                out.add(value);
            }
            // The size check runs after each add, so at most 80 suggestions are returned, which
            // keeps the material list short.
            if (out.size() >= 80) {
                break;
            }
        }
        return out;
    }
}
