// Stand-in for the Paper API (org.bukkit.OfflinePlayer): only the members LunarKits and the stand-ins call.
package org.bukkit;

import java.util.UUID;

/** A player the server knows, online or not. */
public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();
}
