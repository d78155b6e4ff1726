// Stand-in for the Paper API (org.bukkit.configuration): only the members LunarKits calls.
package org.bukkit.configuration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A node of a configuration tree: keys in file order, holding scalars, lists, objects or child
 * sections. Paths use '.' to reach into child sections. Getters called without a default fall
 * back to the root's defaults layer at the same full path; getters given a default do not.
 */
public class ConfigurationSection {

    private final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final String path;

    /** The root section; only {@link Configuration} calls this. */
    ConfigurationSection() {
        root = (Configuration) this;
        path = "";
    }

    private ConfigurationSection(Configuration root, String path) {
        this.root = root;
        this.path = path;
    }

    /** The keys of this section (with {@code deep}, also the paths inside child sections), in file order. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof ConfigurationSection child) {
                child.getKeys(true).forEach(sub -> keys.add(key + "." + sub));
            }
        });
        if (root.defaults != null && root.copyDefaults()) {
            ConfigurationSection defaults = path.isEmpty() ? root.defaults : root.defaults.getConfigurationSection(path);
            if (defaults != null) {
                keys.addAll(defaults.getKeys(deep));
            }
        }
        return keys;
    }

    /** This section's own keys and values, in file order; child sections stay sections. */
    public Map<String, Object> getValues(boolean deep) {
        // Ignores deep and the defaults layer; Paper flattens child paths when deep.
        return new LinkedHashMap<>(map);
    }

    /** The value at {@code path}, else the defaults layer's value at the same full path, else null. */
    public Object get(String path) {
        Object value = own(path);
        if (value == null && root.defaults != null) {
            value = root.defaults.get(this.path.isEmpty() ? path : this.path + "." + path);
        }
        return value;
    }

    /** The section at {@code path} (from the defaults layer when only it has one), or null. */
    public ConfigurationSection getConfigurationSection(String path) {
        // When only the defaults layer has the section, that very section comes back and writes
        // land there; Paper creates an own empty one.
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /** Whether {@code path} holds a value here or in the defaults layer. */
    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return string(get(path));
    }

    public String getString(String path, String def) {
        String value = string(own(path));
        return value == null ? def : value;
    }

    public int getInt(String path) {
        return number(get(path), 0).intValue();
    }

    public int getInt(String path, int def) {
        return number(own(path), def).intValue();
    }

    public long getLong(String path, long def) {
        return number(own(path), def).longValue();
    }

    public double getDouble(String path, double def) {
        return number(own(path), def).doubleValue();
    }

    public boolean getBoolean(String path, boolean def) {
        return own(path) instanceof Boolean value ? value : def;
    }

    /** The list at {@code path}, or an empty list when there is none. */
    public List<?> getList(String path) {
        // An empty list where Paper gives null.
        return get(path) instanceof List<?> list ? list : List.of();
    }

    /** The list's strings, numbers, booleans and characters as Strings. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        for (Object value : getList(path)) {
            if (value instanceof String || value instanceof Number || value instanceof Boolean
                    || value instanceof Character) {
                out.add(String.valueOf(value));
            }
        }
        return out;
    }

    /** The list's numbers (and numeric Strings) as Integers. */
    public List<Integer> getIntegerList(String path) {
        List<Integer> out = new ArrayList<>();
        for (Object value : getList(path)) {
            Number number = number(value, null);
            if (number != null) {
                out.add(number.intValue());
            }
        }
        return out;
    }

    /** The list's Map entries. */
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        for (Object value : getList(path)) {
            if (value instanceof Map<?, ?> entry) {
                out.add(entry);
            }
        }
        return out;
    }

    /** Sets {@code path} to {@code value}, creating sections on the way; null removes it. */
    public void set(String path, Object value) {
        ConfigurationSection section = this;
        // An empty path sets the key "" here; Paper rejects it.
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            if (section.map.get(parts[i]) instanceof ConfigurationSection next) {
                section = next;
            } else if (value == null) {
                return;
            } else {
                section = section.child(parts[i]);
            }
        }
        if (value == null) {
            section.map.remove(parts[parts.length - 1]);
        } else {
            section.map.put(parts[parts.length - 1], value);
        }
    }

    /** Adds loaded values; nested maps without a "==" key become child sections. */
    protected void putAll(Map<?, ?> values) {
        values.forEach((key, value) -> {
            if (value instanceof Map<?, ?> nested && !nested.containsKey("==")) {
                child(String.valueOf(key)).putAll(nested);
            } else {
                map.put(String.valueOf(key), value);
            }
        });
    }

    private ConfigurationSection child(String key) {
        ConfigurationSection child = new ConfigurationSection(root, path.isEmpty() ? key : path + "." + key);
        map.put(key, child);
        return child;
    }

    /** The value at {@code path} in this tree only. */
    private Object own(String path) {
        ConfigurationSection section = this;
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.map.get(parts[i]) instanceof ConfigurationSection next)) {
                return null;
            }
            section = next;
        }
        return section.map.get(parts[parts.length - 1]);
    }

    private static String string(Object value) {
        return value == null || value instanceof ConfigurationSection ? null : String.valueOf(value);
    }

    /**
     * Numeric text counts as a number here; Paper's getInt, getLong and getDouble treat a String
     * as missing.
     */
    private static Number number(Object value, Number def) {
        if (value instanceof Number number) {
            return number;
        }
        if (value instanceof String text) {
            try {
                return new BigDecimal(text.trim());
            } catch (NumberFormatException ignored) {
                // not numeric
            }
        }
        return def;
    }
}
