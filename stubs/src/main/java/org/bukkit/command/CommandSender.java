// Stand-in for the Paper API (org.bukkit.command.CommandSender): only the members LunarKits calls.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** Whoever runs a command: a player or the console. Messages arrive through the Audience methods. */
public interface CommandSender extends Audience {

    String getName();

    boolean hasPermission(String name);
}
