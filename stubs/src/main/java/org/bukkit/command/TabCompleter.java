// Stand-in for the Paper API (org.bukkit.command.TabCompleter).
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

    /** Completions for the last argument; null lets the server suggest player names. */
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
