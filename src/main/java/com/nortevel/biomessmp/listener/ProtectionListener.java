/*
 * Limits placing blocks, breaking containers and opening containers to the player's own biome
 * zone, with exceptions for free-roam areas, bypassing players and, when configured, the final
 * battle. Every successful placement is recorded in the plugin's placed-block set, and successful
 * breaks drop the position from it. Player-placed containers stay usable by anyone. Denials show a
 * throttled action-bar warning.
 */
package com.nortevel.biomessmp.listener;

import com.nortevel.biomessmp.BiomesSMP;
import com.nortevel.biomessmp.util.Msg;
import com.nortevel.biomessmp.zone.BiomeZone;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;

/** Restricts building and container looting to the player's own biome. */
public final class ProtectionListener implements Listener {

    private final BiomesSMP plugin;
    /**
     * Time in milliseconds of each player's last warning, used to throttle warn.
     */
    private final Map<UUID, Long> lastWarn = new HashMap<>();

    public ProtectionListener(BiomesSMP plugin) {
        this.plugin = plugin;
    }

    /**
     * ignoreCancelled means events already cancelled elsewhere are not handled here, so a denied
     * placement is never recorded.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Location loc = event.getBlock().getLocation();
        // Placement passes if any exception applies; only then is the position marked as
        // player-placed.
        if (!globalBypass(player) && !plugin.zones().isFreeRoam(loc) && !inOwnBiome(player, loc)) {
            event.setCancelled(true);
            warn(player, "build inside your own biome");
            return;
        }
        plugin.placed().add(loc);
    }

    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Location loc = event.getBlock().getLocation();
        // Exempt breaks are allowed and the position is forgotten, so a later block there does not
        // inherit the player-placed mark.
        if (globalBypass(player) || plugin.zones().isFreeRoam(loc)) {
            plugin.placed().remove(loc);
            return;
        }
        boolean playerPlaced = plugin.placed().contains(loc);
        // Blocks a player placed may be broken anywhere, as may anything inside the player's own
        // zone.
        if (playerPlaced || inOwnBiome(player, loc)) {
            plugin.placed().remove(loc);
            return;
        }
        // In someone else's zone only natural containers are protected from breaking.
        if (event.getBlock().getState() instanceof Container) {
            event.setCancelled(true);
            warn(player, "loot chests inside your own biome");
            return;
        }
        // Ordinary blocks outside the player's zone may still be broken; only building there is
        // restricted.
        plugin.placed().remove(loc);
    }

    /** Prevents opening containers outside the player's own biome unless they were placed by a player. */
    @EventHandler(ignoreCancelled = true)
    public void onOpen(InventoryOpenEvent event) {
        // Non-player viewers are ignored.
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }
        Inventory inv = event.getInventory();
        // Inventories with no world location are left alone.
        Location loc = inv.getLocation();
        if (loc == null) {
            return;
        }
        Block block = loc.getBlock();
        // Only container blocks are checked, so other inventories with a location are not
        // restricted.
        if (!(block.getState() instanceof Container)) {
            return;
        }

        if (globalBypass(player) || plugin.zones().isFreeRoam(loc)) {
            return;
        }
        // Same rule as breaking: own zone or player-placed containers open freely.
        if (inOwnBiome(player, loc) || plugin.placed().contains(loc)) {
            return;
        }
        event.setCancelled(true);
        warn(player, "loot chests inside your own biome");
    }

    /**
     * Any of three conditions bypasses protection: restriction turned off in config, the bypass
     * permission, or an active battle with free-build-in-battle enabled; both config keys default
     * to true.
     */
    private boolean globalBypass(Player player) {
        if (!plugin.getConfig().getBoolean("protection.restrict-building", true)) {
            return true;
        }
        if (player.hasPermission("biomessmp.bypass")) {
            return true;
        }
        return plugin.game().isBattle()
                && plugin.getConfig().getBoolean("protection.free-build-in-battle", true);
    }

    private boolean inOwnBiome(Player player, Location loc) {
        String biome = plugin.teams().biomeOf(player);
        if (biome == null) {
            return false;
        }
        BiomeZone zone = plugin.zones().zone(biome);
        // A biome without a zone counts as not inside the player's own biome, so nothing there is
        // allowed through this check.
        return zone != null && zone.contains(loc);
    }

    private void warn(Player player, String what) {
        long now = System.currentTimeMillis();
        // At most one warning per 1.5 seconds; after a warning at 1000 ms, one at 2000 ms is
        // dropped while one at 2600 ms is shown.
        if (now - lastWarn.getOrDefault(player.getUniqueId(), 0L) < 1500L) {
            return;
        }
        lastWarn.put(player.getUniqueId(), now);
        player.sendActionBar(Msg.of("&cYou can only " + what + "!"));
    }
}
