// Stand-in for the Paper API (org.bukkit.persistence.PersistentDataType): only the types LunarKits uses.
package org.bukkit.persistence;

/** A kind of value a PersistentDataContainer holds. */
public final class PersistentDataType<P, C> {

    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class, String.class);
    public static final PersistentDataType<Byte, Byte> BYTE = new PersistentDataType<>(Byte.class, Byte.class);

    private final Class<P> primitive;
    private final Class<C> complex;

    private PersistentDataType(Class<P> primitive, Class<C> complex) {
        this.primitive = primitive;
        this.complex = complex;
    }

    public Class<P> getPrimitiveType() {
        return primitive;
    }

    public Class<C> getComplexType() {
        return complex;
    }
}
