// Stand-in for the Paper API (org.bukkit.plugin.java.JavaPlugin): only the members LunarKits calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

/** A plugin's main class. The stand-in server sets it up through init before enabling it. */
public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginMeta meta;
    private File dataFolder;
    private URLClassLoader loader;
    private Logger logger;
    private boolean enabled;

    /** Called by the stand-in server right after creating the plugin; the loader may be null (no resources). */
    public final void init(Server server, PluginMeta meta, File dataFolder, URLClassLoader loader, Logger logger) {
        this.server = server;
        this.meta = meta;
        this.dataFolder = dataFolder;
        this.loader = loader;
        this.logger = logger;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Switches the plugin on or off, calling onEnable or onDisable. */
    public final void setEnabled(boolean enable) {
        if (enabled != enable) {
            enabled = enable;
            if (enable) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return meta.getName();
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    public final Server getServer() {
        return server;
    }

    public final PluginMeta getPluginMeta() {
        return meta;
    }

    /** plugins/&lt;name&gt;/ (not created until the plugin makes it). */
    public final File getDataFolder() {
        return dataFolder;
    }

    /** One of this plugin's commands from its plugin.yml, or null. */
    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginCommand(name);
        // When another plugin holds the plain name, Bukkit then tries "<plugin name>:<name>" and
        // can still find this plugin's command; this stub gives null.
        return command != null && command.getPlugin() == this ? command : null;
    }

    /** A file packed in the plugin's jar (or classes folder), or null. */
    public InputStream getResource(String path) {
        URL url = loader == null ? null : loader.findResource(path);
        if (url == null) {
            return null;
        }
        try {
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException ex) {
            return null;
        }
    }

    /** Copies a packed file into the data folder; an existing file is kept unless replace is set. */
    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        try (InputStream in = getResource(path)) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            }
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            // Bukkit logs this failure at SEVERE and returns; this stub throws.
            throw new IllegalStateException("Could not save " + path, ex);
        }
    }
}
