// Stand-in for the Paper API (org.bukkit.configuration.file): only the members LunarKits calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.Configuration;

/** A configuration that is saved to a file. */
public abstract class FileConfiguration extends Configuration {

    private final FileConfigurationOptions options = new FileConfigurationOptions();

    public FileConfigurationOptions options() {
        return options;
    }

    @Override
    protected boolean copyDefaults() {
        return options.copyDefaults();
    }

    /** Writes this configuration to {@code file} (UTF-8), creating missing parent directories. */
    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    /** This configuration in the file's format. */
    protected abstract String saveToString();
}
