// Stand-in for the Paper API (org.bukkit.command.Command): only the members LunarKits and the stand-in server use.
package org.bukkit.command;

import java.util.List;

public abstract class Command {

    private final String name;
    private final String description;
    private final String usage;
    private final List<String> aliases;

    protected Command(String name, String description, String usage, List<String> aliases) {
        this.name = name;
        this.description = description == null ? "" : description;
        this.usage = usage == null ? "/" + name : usage;
        // Aliases become an unmodifiable copy here; a null list or element throws.
        this.aliases = List.copyOf(aliases);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUsage() {
        return usage;
    }

    public List<String> getAliases() {
        return aliases;
    }

    /** Runs the command; false when its usage should be shown. */
    public abstract boolean execute(CommandSender sender, String label, String[] args);

    /** Completions for the last argument, or null for the default (player names). */
    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);
}
