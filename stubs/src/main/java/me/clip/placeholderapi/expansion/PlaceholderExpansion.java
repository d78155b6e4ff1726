// Stand-in for PlaceholderAPI (me.clip.placeholderapi.expansion): only the members LunarKits calls.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.entity.Player;

/** Answers the placeholders {@code %<identifier>_<params>%}. */
public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion should stay registered across PlaceholderAPI reloads. */
    public boolean persist() {
        return false;
    }

    /** The value for {@code params} (the text after the identifier's '_'), or null to leave it as written. */
    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /** True when added; false when an expansion with this identifier is already registered. */
    public boolean register() {
        return PlaceholderAPI.registerExpansion(this);
    }

    public void unregister() {
        PlaceholderAPI.unregisterExpansion(this);
    }
}
