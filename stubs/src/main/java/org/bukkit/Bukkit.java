// Stand-in for the Paper API: the static entry point, served by the running ConsoleServer.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {

    static ConsoleServer server;

    private Bukkit() {
    }

    public static PluginManager getPluginManager() { return server.pluginManager; }
    public static BukkitScheduler getScheduler() { return server.scheduler; }
    public static ScoreboardManager getScoreboardManager() { return server.scoreboards; }

    public static Collection<? extends Player> getOnlinePlayers() {
        List<Player> online = new ArrayList<>();
        for (Player p : server.players.values()) if (p.isOnline()) online.add(p);
        return online;
    }

    public static World getWorld(String name) {
        return server.world.getName().equals(name) ? server.world : null;
    }

    public static List<World> getWorlds() { return List.of(server.world); }

    /**
     * Prints one [broadcast] line and sends nothing to the players, unlike Paper, which also
     * delivers the message to each online player.
     */
    public static int broadcast(Component message) {
        ConsoleServer.print("[broadcast] " + ConsoleServer.plain(message));
        return getOnlinePlayers().size();
    }

    public static Player getPlayerExact(String name) {
        Player p = server.players.get(name.toLowerCase());
        return p != null && p.isOnline() ? p : null;
    }

    public static Player getPlayer(UUID id) {
        for (Player p : getOnlinePlayers()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    /** A player this server has seen, or one with no name. */
    public static OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player p : server.players.values()) if (p.getUniqueId().equals(id)) return p;
        return () -> null;
    }

    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title, null);
    }
}
