// Stand-in for the Paper API (org.bukkit.event.HandlerList): each event class keeps one; the stand-in's
// PluginManager finds handlers by event type itself, so the list holds nothing.
package org.bukkit.event;

public class HandlerList {
}
