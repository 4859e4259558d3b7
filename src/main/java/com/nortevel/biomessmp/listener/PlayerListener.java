package com.nortevel.biomessmp.listener;

import com.nortevel.biomessmp.BiomesSMP;
import com.nortevel.biomessmp.gui.WheelGui;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/** Gives joining players their HUD or the biome wheel, keeps the wheel's icons in place, drops the HUD on quit. */
public final class PlayerListener implements Listener {

    private final BiomesSMP plugin;

    public PlayerListener(BiomesSMP plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Players who already have a team get their HUD at once and never see the wheel again.
        if (plugin.teams().isAssigned(player.getUniqueId())) {
            plugin.hud().show(player);
            return;
        }
        // An inventory opened inside the join event itself is lost, so spin a moment later.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Checked again when the task runs, because the player may have quit or been assigned
            // during the 20-tick wait.
            if (player.isOnline() && !plugin.teams().isAssigned(player.getUniqueId())) plugin.wheel().open(player);
        }, 20L);
    }

    @EventHandler(ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        // getInventory is the top inventory of the view. So while the wheel is open, every click
        // is cancelled, including clicks in the player's own slots.
        if (event.getInventory().getHolder() instanceof WheelGui) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Every quit drops the HUD; onJoin shows it again for players who are already assigned.
        plugin.hud().remove(event.getPlayer());
    }
}
