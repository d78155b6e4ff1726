// Stand-in for the Paper API (org.bukkit.attribute.Attribute): only the attribute LunarKits reads.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH
}
