// Stand-in for the Paper API (org.bukkit.World): only the members LunarKits calls.
package org.bukkit;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** The one world: a dropped item is reported to the player standing nearest to it. */
public class World {

    private final String name;

    /**
     * Unlike Paper, no item is spawned and nothing is returned; the nearest player within 8
     * blocks, else the console, is told.
     */
    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        Component name = item.getItemMeta() == null ? null : item.getItemMeta().displayName();
        String text = "dropped " + item.getAmount() + "x " + item.getType()
                + (name == null ? "" : " " + PlainTextComponentSerializer.plainText().serialize(name));
        Player nearest = null;
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getLocation().distanceSquared(location) < 64
                    && (nearest == null || player.getLocation().distanceSquared(location) < nearest.getLocation().distanceSquared(location))) {
                nearest = player;
            }
        }
        if (nearest != null) {
            nearest.show(text);
        } else {
            Bukkit.getConsoleSender().sendMessage(Component.text("[" + this.name + "] " + text + " at " + location));
        }
    }

    /** Particles are not shown; one that needs extra data fails as in the game. */
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
            double offsetZ, double extra) {
        if (particle.getDataType() != Void.class) {
            throw new IllegalArgumentException("Particle " + particle + " needs data of type " + particle.getDataType().getSimpleName());
        }
    }
}
