// Stand-in for the Paper API (org.bukkit.plugin.ServicesManager): services such as Vault's Economy.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;

public class ServicesManager {

    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // No ServiceRegisterEvent fires here, unlike Bukkit's services manager.
        providers.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    /** The provider of the highest priority (the first registered among equals), or null. */
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        RegisteredServiceProvider<T> best = null;
        for (RegisteredServiceProvider<?> provider : providers) {
            if (provider.getService() == service && (best == null || provider.getPriority().compareTo(best.getPriority()) > 0)) {
                best = (RegisteredServiceProvider<T>) provider;
            }
        }
        return best;
    }

    public void unregisterAll(Plugin plugin) {
        providers.removeIf(provider -> provider.getPlugin() == plugin);
    }
}
