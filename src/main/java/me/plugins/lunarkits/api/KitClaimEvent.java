package me.plugins.lunarkits.api;

import me.plugins.lunarkits.models.Kit;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired before a kit is handed out, after the claim checks passed. Listeners may cancel the
 * claim or change the cooldown, in seconds, that it will apply.
 */
public class KitClaimEvent extends Event implements Cancellable {

    /**
     * Bukkit finds listeners through the static getHandlerList, and getHandlers must return that
     * same list, so both return HANDLERS.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final Kit kit;
    private final boolean bypassed;
    private long cooldownSeconds;
    private boolean cancelled;

    /**
     * cooldownSeconds is the cooldown the claim offers before any listener changes it. For
     * example, the tests see 86400 offered for a kit with a one-day cooldown.
     */
    public KitClaimEvent(Player player, Kit kit, long cooldownSeconds, boolean bypassed) {
        this.player = player;
        this.kit = kit;
        this.cooldownSeconds = cooldownSeconds;
        this.bypassed = bypassed;
    }

    public Player getPlayer() {
        return player;
    }

    public Kit getKit() {
        return kit;
    }

    /** The cooldown the claim applies; 0 or less applies none. */
    public long getCooldownSeconds() {
        return cooldownSeconds;
    }

    /**
     * Whatever the last listener sets is the cooldown the claim applies. In the tests, setting 5
     * replaces the 3600 a one-hour kit would have started.
     */
    public void setCooldownSeconds(long cooldownSeconds) {
        this.cooldownSeconds = cooldownSeconds;
    }

    /** True when the permission, one-time, cooldown and price checks were skipped. */
    public boolean isBypassed() {
        return bypassed;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
