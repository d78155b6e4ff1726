/*
 * Opens the kit menu for the sending player, at page 1 or at the page given as the first argument.
 * Console senders and non-integer pages get an error message instead, and the command offers no
 * tab completions.
 */
package me.plugins.lunarkits.commands;

import java.util.List;

import me.plugins.lunarkits.LunarKits;
import me.plugins.lunarkits.gui.KitMenu;
import me.plugins.lunarkits.utils.Messages;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/** {@code /kits [page]}: opens the kit menu. */
public class KitsCommand implements CommandExecutor, TabCompleter {

    private final LunarKits plugin;

    public KitsCommand(LunarKits plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        if (!(sender instanceof Player player)) {
            Messages.send(sender, "players-only");
            return true;
        }
        // Page 1 is the default when no argument is given; any arguments after the first are
        // ignored.
        int page = 1;
        if (args.length >= 1) {
            try {
                // parseInt accepts zero and negatives, so "/kits -3" gets through here and is left
                // to the menu's clamping. Only non-integers such as "two", or values beyond the
                // int range, are refused.
                page = Integer.parseInt(args[0]);
            } catch (NumberFormatException ex) {
                Messages.send(sender, "invalid-number", "value", args[0]);
                return true;
            }
        }
        // KitMenu.open clamps the page to the ones that exist.
        KitMenu.open(player, page);
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, String[] args) {
        return List.of();
    }
}
