// Stand-in for the Paper API: what can fire a projectile.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
