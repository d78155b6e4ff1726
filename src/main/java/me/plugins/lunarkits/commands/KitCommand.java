/*
 * Handles /kit by resolving the first argument to a kit through the kit manager, claiming it
 * through the kit service with the flag set to false, and handing every result to notifyFailure.
 * Console senders get the players-only message, and a call with no arguments gets the usage text.
 * Every branch returns true, so Bukkit never prints the command's own usage line. Tab completion
 * offers the ids of the kits that KitMenu.visibleKits returns for the player, filtered by the
 * typed prefix.
 */
package me.plugins.lunarkits.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.plugins.lunarkits.LunarKits;
import me.plugins.lunarkits.gui.KitMenu;
import me.plugins.lunarkits.managers.ClaimResult;
import me.plugins.lunarkits.models.Kit;
import me.plugins.lunarkits.utils.Messages;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/** {@code /kit <kit>}: claims a kit directly, without the menu. */
public class KitCommand implements CommandExecutor, TabCompleter {

    private final LunarKits plugin;

    public KitCommand(LunarKits plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        if (!(sender instanceof Player player)) {
            Messages.send(sender, "players-only");
            return true;
        }
        if (args.length == 0) {
            Messages.send(sender, "usage", "usage", "/kit <kit>");
            return true;
        }
        Kit kit = plugin.getKitManager().getKit(args[0]);
        if (kit == null) {
            Messages.send(sender, "kit-not-found", "kit", args[0]);
            return true;
        }
        // A successful claim sends its own message; only refusals are reported here.
        ClaimResult result = plugin.getKitService().claim(player, kit, false);
        plugin.getKitService().notifyFailure(player, kit, result);
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, String[] args) {
        // Only the first argument is completed. Console senders get nothing, because which kits
        // are visible depends on the player.
        if (args.length != 1 || !(sender instanceof Player player)) {
            return List.of();
        }
        // Only the typed text is lower-cased; ids are compared as stored, so "W" still matches
        // warrior and welcome, whose ids are lower case, as "/lunarkits create PvP" stores pvp.
        String prefix = args[0].toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        // Suggestions keep the order of visibleKits and leave out kits the menu hides. With
        // gui.hide-no-permission on, warrior drops out for a player who lacks its permission.
        for (Kit kit : KitMenu.visibleKits(player)) {
            if (kit.getId().startsWith(prefix)) {
                out.add(kit.getId());
            }
        }
        return out;
    }
}
