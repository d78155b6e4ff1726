// Stand-in for the Paper API (org.bukkit.NamespacedKey): only the members LunarKits calls.
package org.bukkit;

import java.util.regex.Pattern;

/** A "namespace:key" identifier. */
public final class NamespacedKey {

    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9._-]+");
    private static final Pattern KEY = Pattern.compile("[a-z0-9/._-]+");

    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        if (namespace == null || !NAMESPACE.matcher(namespace).matches() || key == null || !KEY.matcher(key).matches()) {
            throw new IllegalArgumentException("Invalid key: " + namespace + ":" + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    /** Parses "ns:key", ":key" or "key" (both minecraft); null when invalid. */
    public static NamespacedKey fromString(String text) {
        // Null or empty text gives null in this stub, unlike Bukkit's fromString, which throws
        // IllegalArgumentException for such input.
        if (text == null || text.isEmpty()) {
            return null;
        }
        String[] parts = text.split(":", -1);
        if (parts.length > 2) {
            return null;
        }
        String namespace = parts.length == 2 && !parts[0].isEmpty() ? parts[0] : "minecraft";
        String key = parts[parts.length - 1];
        return NAMESPACE.matcher(namespace).matches() && KEY.matcher(key).matches() ? new NamespacedKey(namespace, key) : null;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
