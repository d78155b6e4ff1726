/*
 * Gives a configured kit once to joining players after a delay, and clears MenuListener's
 * per-player click throttle on quit. A byte flag under FIRST_JOIN_KEY in the player's persistent
 * data marks delivery; it is written only after a successful claim, so a failed or skipped claim
 * is tried again on the next join.
 */
package me.plugins.lunarkits.listeners;

import me.plugins.lunarkits.LunarKits;
import me.plugins.lunarkits.managers.ClaimResult;
import me.plugins.lunarkits.models.Kit;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.persistence.PersistentDataType;

/**
 * Handles player lifecycle events: the optional first-join kit and clearing
 * per-player state when someone disconnects.
 */
public class PlayerListener implements Listener {

    /**
     * Presence of this key, not its value, is what marks the player as done.
     */
    private static final NamespacedKey FIRST_JOIN_KEY = new NamespacedKey("lunarkits", "first_join_kit");

    private final LunarKits plugin;
    private final MenuListener menuListener;

    public PlayerListener(LunarKits plugin, MenuListener menuListener) {
        this.plugin = plugin;
        this.menuListener = menuListener;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        FileConfiguration config = plugin.getConfigManager().getConfig();
        if (!config.getBoolean("first-join.enabled", true)) return;

        String kitId = config.getString("first-join.kit", "");
        // An empty or blank kit id turns the feature off.
        if (kitId == null || kitId.isBlank()) return;

        Player player = event.getPlayer();
        if (player.getPersistentDataContainer().has(FIRST_JOIN_KEY, PersistentDataType.BYTE)) return;

        Kit kit = plugin.getKitManager().getKit(kitId);
        if (kit == null) {
            plugin.getLogger().warning("first-join.kit points at '" + kitId + "', which does not exist.");
            return;
        }

        // Negative delays are clamped to 0; the default is 20 ticks.
        long delay = Math.max(0, config.getLong("first-join.delay-ticks", 20L));
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // A player who left during the delay gets no claim and no flag, so they are retried
            // later.
            if (!player.isOnline()) return;

            // The bypass flag is read when the task runs and defaults to true.
            boolean bypass = plugin.getConfigManager().getConfig().getBoolean("first-join.bypass-checks", true);
            ClaimResult result = plugin.getKitService().claim(player, kit, bypass);

            // Only mark the player as done if the kit actually arrived.
            if (result.isSuccess()) {
                player.getPersistentDataContainer().set(FIRST_JOIN_KEY, PersistentDataType.BYTE, (byte) 1);
            } else {
                plugin.debug("First-join kit for " + player.getName() + " failed: " + result);
            }
        }, delay);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Removes the player's claim-click timestamp from MenuListener.
        menuListener.forget(event.getPlayer().getUniqueId());
    }
}
