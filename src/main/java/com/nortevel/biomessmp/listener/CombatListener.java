package com.nortevel.biomessmp.listener;

import com.nortevel.biomessmp.BiomesSMP;
import com.nortevel.biomessmp.util.Msg;

import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/** No player fights before the Final Battle, and no friendly fire during it. */
public final class CombatListener implements Listener {

    private final BiomesSMP plugin;

    public CombatListener(BiomesSMP plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onHit(EntityDamageByEntityEvent event) {
        // An arrow or other shot counts as a hit by whoever fired it.
        Object damager = event.getDamager() instanceof Projectile shot ? shot.getShooter() : event.getDamager();
        // Only player-on-player damage is judged. Hits by mobs, or shots whose shooter is not a
        // player, such as a dispenser's, pass untouched.
        if (!(damager instanceof Player attacker) || !(event.getEntity() instanceof Player victim)) {
            return;
        }
        // Before the battle every such hit is stopped, teammates or not. So the team check below
        // only matters once the battle has begun.
        if (!plugin.game().isBattle()) {
            event.setCancelled(true);
            attacker.sendActionBar(Msg.of("&cNo fighting until the Final Battle!"));
        } else if (plugin.teams().sameTeam(attacker, victim)) {
            event.setCancelled(true);
            attacker.sendActionBar(Msg.of("&cYou can't hurt your own teammates!"));
        }
    }
}
