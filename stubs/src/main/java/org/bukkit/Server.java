// Stand-in for the Paper API (org.bukkit.Server): only the members LunarKits calls; standin.server.StandinServer implements it.
package org.bukkit;

import java.util.Collection;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The server; as an Audience, a message sent to it reaches every online player and the console. */
public interface Server extends Audience {

    Collection<? extends Player> getOnlinePlayers();

    /** The online player with this name, in any case, or null. */
    Player getPlayerExact(String name);

    /** A player who has joined before (online or not), or null. */
    OfflinePlayer getOfflinePlayerIfCached(String name);

    PluginManager getPluginManager();

    ServicesManager getServicesManager();

    BukkitScheduler getScheduler();

    Inventory createInventory(InventoryHolder holder, int size, Component title);

    boolean dispatchCommand(CommandSender sender, String commandLine);

    ConsoleCommandSender getConsoleSender();

    /** The plugin command with this name or alias, or null. */
    PluginCommand getPluginCommand(String name);
}
