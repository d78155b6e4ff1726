// Stand-in for the Paper API (org.bukkit.configuration.file): only the members LunarKits calls.
package org.bukkit.configuration.file;

/** Options of a {@link FileConfiguration}. */
public class FileConfigurationOptions {

    private boolean copyDefaults;

    FileConfigurationOptions() {
    }

    /** Whether the defaults layer's keys count as the configuration's own (in getKeys and on save). */
    public FileConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }

    boolean copyDefaults() {
        return copyDefaults;
    }
}
