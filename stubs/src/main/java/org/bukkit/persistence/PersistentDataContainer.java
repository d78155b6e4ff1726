// Stand-in for the Paper API (org.bukkit.persistence.PersistentDataContainer): only the members LunarKits calls,
// plus the copy and (de)serialization the stand-in items and players.yml need.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

/** Plugin data stored on an item or a player. */
public class PersistentDataContainer {

    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // A null value is stored in this stub; Paper rejects it with an IllegalArgumentException.
        values.put(key, type.getComplexType().cast(value));
    }

    /** The value, or null when the key is absent; a value of another type is an error. */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        if (value != null && !type.getComplexType().isInstance(value)) {
            throw new IllegalArgumentException(key + " holds a " + value.getClass().getSimpleName());
        }
        return type.getComplexType().cast(value);
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    public boolean has(NamespacedKey key) {
        return values.containsKey(key);
    }

    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    /** Keys as "ns:key"; strings as they are, bytes as {byte: n}. */
    public Map<String, Object> serialize() {
        Map<String, Object> out = new LinkedHashMap<>();
        values.forEach((key, value) -> out.put(key.toString(), value instanceof Byte b ? Map.of("byte", (int) b) : value));
        return out;
    }

    /** Adds the values of a map written by serialize. */
    public void load(Map<?, ?> map) {
        map.forEach((key, value) -> values.put(NamespacedKey.fromString(String.valueOf(key)),
                value instanceof Map<?, ?> m ? (Object) ((Number) m.get("byte")).byteValue() : String.valueOf(value)));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PersistentDataContainer c && c.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
