// Stand-in for the Paper API (org.bukkit.command.PluginCommand): a command declared in a plugin.yml.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {

    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String description, String usage, List<String> aliases, Plugin owner) {
        super(name, description, usage, aliases);
        this.owner = owner;
    }

    public Plugin getPlugin() {
        return owner;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Unlike Paper, this checks neither that the owning plugin is enabled nor the command's
        // permission, and with no executor set it returns false.
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter source = completer != null ? completer : executor instanceof TabCompleter t ? t : null;
        return source == null ? null : source.onTabComplete(sender, this, alias, args);
    }
}
