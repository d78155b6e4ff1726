// Stand-in for the Paper API (org.bukkit.inventory.meta.Damageable): the meta of items that wear out.
package org.bukkit.inventory.meta;

public interface Damageable {

    int getDamage();

    void setDamage(int damage);

    boolean hasDamage();
}
