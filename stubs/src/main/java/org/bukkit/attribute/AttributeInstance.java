// Stand-in for the Paper API (org.bukkit.attribute.AttributeInstance): only the member LunarKits calls.
package org.bukkit.attribute;

/** An attribute's value on one entity. */
public class AttributeInstance {

    private final double value;

    public AttributeInstance(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
