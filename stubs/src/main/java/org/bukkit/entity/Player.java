// Stand-in for the Paper API: a player of the console server, who sees what reaches them as printed lines.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.ConsoleServer;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends HumanEntity implements OfflinePlayer, CommandSender {

    private final String name;
    private final UUID id;
    private final Set<String> permissions = new HashSet<>();
    private Location location;
    private boolean online;
    private boolean op;
    private Inventory open;
    private Scoreboard scoreboard;

    /** The same name always gets the same UUID, as on an offline-mode server. */
    public Player(String name, Location location) {
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    public UUID getUniqueId() { return id; }
    @Override public String getName() { return name; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public void setOp(boolean op) { this.op = op; }
    public void addPermission(String node) { permissions.add(node); }
    public Location getLocation() { return location; }
    public Inventory getOpenInventory() { return open; }
    /**
     * Null until setScoreboard is called; Paper gives the server's main scoreboard by default.
     */
    public Scoreboard getScoreboard() { return scoreboard; }
    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }
    /**
     * Does nothing here; Paper plays the sound to this player.
     */
    public void playSound(Location at, Sound sound, float volume, float pitch) { }

    @Override
    public boolean hasPermission(String node) {
        return permissions.contains(node) || ConsoleServer.grantsByDefault(node, op);
    }

    @Override
    public void sendMessage(Component message) {
        ConsoleServer.print("[" + name + "] " + ConsoleServer.plain(message));
    }

    @Override
    public void sendActionBar(Component message) {
        ConsoleServer.print("[" + name + " actionbar] " + ConsoleServer.plain(message));
    }

    @Override
    public void showTitle(Title title) {
        ConsoleServer.print("[" + name + " title] " + ConsoleServer.plain(title.title())
                + " | " + ConsoleServer.plain(title.subtitle()));
    }

    /**
     * Unlike Paper, no PlayerTeleportEvent is fired, so nothing can cancel it and it always
     * returns true.
     */
    public boolean teleport(Location to) {
        location = to;
        ConsoleServer.print("[" + name + "] teleported to " + to.getBlockX() + " " + to.getBlockY() + " "
                + to.getBlockZ() + " (" + to.getWorld().getBiome(to) + ")");
        return true;
    }

    /** Opens an inventory unless a listener cancels the InventoryOpenEvent; returns what is open now. */
    public Inventory openInventory(Inventory inventory) {
        InventoryOpenEvent event = new InventoryOpenEvent(this, inventory);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return open;
        open = inventory;
        ConsoleServer.print("[" + name + "] opened " + ConsoleServer.plain(inventory.title()));
        return open;
    }

    /**
     * No InventoryCloseEvent is fired here, unlike Paper.
     */
    public void closeInventory() {
        if (open == null) return;
        open = null;
        ConsoleServer.print("[" + name + "] closed inventory");
    }
}
