// Stand-in for the Paper API (io.papermc.paper.plugin.configuration.PluginMeta): a plugin's plugin.yml, only the members LunarKits calls.
package io.papermc.paper.plugin.configuration;

import java.util.List;

/**
 * Paper declares PluginMeta as an interface; this stub is a class built directly.
 */
public class PluginMeta {

    private final String name;
    private final String version;
    private final List<String> authors;

    public PluginMeta(String name, String version, List<String> authors) {
        this.name = name;
        this.version = version;
        this.authors = List.copyOf(authors);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public List<String> getAuthors() {
        return authors;
    }
}
