// Stand-in for the Paper API (org.bukkit.configuration): only the members LunarKits calls.
package org.bukkit.configuration;

/** The root section of a configuration, optionally layered over a defaults configuration. */
public abstract class Configuration extends ConfigurationSection {

    Configuration defaults;

    /** Getters called without a default (and contains) look up missing paths in {@code defaults}. */
    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }

    /** Whether the defaults layer's keys count as this configuration's own (keys, saving). */
    protected boolean copyDefaults() {
        return false;
    }
}
