// Stand-in for the Paper API (org.bukkit.plugin.PluginManager): plugins and event dispatch.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> type, EventPriority priority,
            boolean ignoreCancelled) {
    }

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** In the order they were enabled. */
    public Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    /** Adds the plugin if new and calls its onEnable; a failing onEnable is logged and disables it again. */
    public void enablePlugin(Plugin plugin) {
        if (plugins.putIfAbsent(plugin.getName(), plugin) != null && plugins.get(plugin.getName()) != plugin) {
            throw new IllegalStateException("A plugin named " + plugin.getName() + " is already loaded");
        }
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable ex) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), ex);
            disablePlugin(plugin);
        }
    }

    /** Calls onDisable, then drops the plugin's listeners, tasks and services. */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable ex) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), ex);
        }
        handlers.removeIf(handler -> handler.plugin == plugin);
        Bukkit.getScheduler().cancelTasks(plugin);
        Bukkit.getServicesManager().unregisterAll(plugin);
    }

    /** Registers every @EventHandler method of the listener (public ones, inherited too, and its own private ones). */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Unlike Bukkit, which throws IllegalPluginAccessException when a plugin that is not
        // enabled registers a listener, this stub does not check whether the plugin is enabled.
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, method.getParameterTypes()[0], annotation.priority(),
                    annotation.ignoreCancelled()));
        }
    }

    /** Runs the handlers of every listener for this event's class or a supertype, LOWEST first, MONITOR last. */
    public void callEvent(Event event) {
        // Handlers are matched with instanceof, so a handler declared for a supertype such as
        // InventoryEvent also receives every subclass here, and the plugin's enabled state is not
        // checked; Bukkit dispatches through the event's own HandlerList, refuses handlers for
        // classes without getHandlerList and skips plugins that are not enabled.
        List<Handler> matching = handlers.stream().filter(handler -> handler.type.isInstance(event))
                .sorted(Comparator.comparing(Handler::priority)).toList();
        for (Handler handler : matching) {
            if (handler.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException ex) {
                handler.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + handler.plugin.getName(), ex.getCause());
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }
}
