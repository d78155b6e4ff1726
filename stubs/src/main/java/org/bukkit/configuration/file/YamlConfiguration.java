// Stand-in for the Paper API (org.bukkit.configuration.file): only the members LunarKits calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A configuration read from and written as YAML. Serializable objects are stored as maps whose
 * first key {@code ==} names their class.
 */
public class YamlConfiguration extends FileConfiguration {

    private static final Logger LOG = Logger.getLogger(YamlConfiguration.class.getName());

    /** Loads {@code file}; a missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.isFile()) {
            return new YamlConfiguration();
        }
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return load(reader, file.getPath());
        } catch (IOException ex) {
            LOG.warning("Cannot load " + file + ": " + ex.getMessage());
            return new YamlConfiguration();
        }
    }

    /** Loads the YAML {@code reader} gives; unreadable YAML gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        return load(reader, "configuration");
    }

    private static YamlConfiguration load(Reader reader, String name) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            // Comments are dropped here and never written back; Paper keeps them.
            if (fromYaml(new Yaml().load(reader)) instanceof Map<?, ?> values) {
                config.putAll(values);
            }
        } catch (RuntimeException ex) {
            LOG.warning("Cannot load " + name + ": " + ex.getMessage());
        }
        return config;
    }

    @Override
    protected String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String text = new Yaml(options).dump(toYaml(this));
        return text.equals("{}\n") ? "" : text;
    }

    /** Copies loaded YAML, turning maps with a "==" key into the object of that class. */
    private static Object fromYaml(Object value) {
        if (value instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            list.forEach(item -> out.add(fromYaml(item)));
            return out;
        }
        if (!(value instanceof Map<?, ?> map)) {
            return value;
        }
        Map<Object, Object> out = new LinkedHashMap<>();
        map.forEach((key, item) -> out.put(key, fromYaml(item)));
        return out.get("==") instanceof String type ? deserialize(type, out) : out;
    }

    /** Calls {@code type}'s static deserialize(Map) with the map minus "=="; on failure gives the map back. */
    private static Object deserialize(String type, Map<Object, Object> map) {
        try {
            Class<?> cls = Class.forName(type, false, ConfigurationSerializable.class.getClassLoader());
            if (ConfigurationSerializable.class.isAssignableFrom(cls)) {
                Map<Object, Object> args = new LinkedHashMap<>(map);
                args.remove("==");
                // Only a static deserialize(Map) is tried; Paper also tries valueOf(Map) and a Map
                // constructor.
                Object result = cls.getMethod("deserialize", Map.class).invoke(null, args);
                if (result != null) {
                    return result;
                }
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // left as a map
        }
        return map;
    }

    /** Converts sections, serializable objects, maps, collections and enums to plain YAML values. */
    private static Object toYaml(Object value) {
        if (value instanceof ConfigurationSection section) {
            Map<String, Object> out = new LinkedHashMap<>();
            section.getKeys(false).forEach(key -> out.put(key, toYaml(section.get(key))));
            return out;
        }
        if (value instanceof ConfigurationSerializable object) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("==", object.getClass().getName());
            object.serialize().forEach((key, item) -> out.put(key, toYaml(item)));
            return out;
        }
        if (value instanceof Map<?, ?> map) {
            Map<Object, Object> out = new LinkedHashMap<>();
            map.forEach((key, item) -> out.put(key, toYaml(item)));
            return out;
        }
        if (value instanceof Collection<?> list) {
            List<Object> out = new ArrayList<>();
            list.forEach(item -> out.add(toYaml(item)));
            return out;
        }
        return value instanceof Enum<?> constant ? constant.name() : value;
    }
}
