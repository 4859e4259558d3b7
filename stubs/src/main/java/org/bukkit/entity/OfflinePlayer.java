// Stand-in for the Paper API: a player the server knows of, online or not.
package org.bukkit.entity;

public interface OfflinePlayer {
    /** The player's name, or null when the server has never seen them. */
    String getName();
}
