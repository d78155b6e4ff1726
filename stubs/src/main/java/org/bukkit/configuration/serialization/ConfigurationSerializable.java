// Stand-in for the Paper API (org.bukkit.configuration.serialization): only the members LunarKits calls.
package org.bukkit.configuration.serialization;

import java.util.Map;

/**
 * An object a configuration can save. Implementations also declare
 * {@code public static <Type> deserialize(Map<String, Object>)}, which loading calls reflectively.
 */
public interface ConfigurationSerializable {

    /** This object as a map of plain values, lists, maps and other serializable objects. */
    Map<String, Object> serialize();
}
