// Stand-in for the Paper API (org.bukkit.persistence.PersistentDataType): only the types LunarKits uses.
package org.bukkit.persistence;

/** A kind of value a PersistentDataContainer holds. */
public final class PersistentDataType<P, C> {

    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class);
    public static final PersistentDataType<Byte, Byte> BYTE = new PersistentDataType<>(Byte.class);

    private final Class<C> complex;

    private PersistentDataType(Class<C> complex) {
        this.complex = complex;
    }

    public Class<C> getComplexType() {
        return complex;
    }
}
