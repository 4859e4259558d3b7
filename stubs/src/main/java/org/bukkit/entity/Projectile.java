// Stand-in for the Paper API: an arrow or other shot, and who fired it.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public class Projectile extends Entity {

    private final ProjectileSource shooter;

    public Projectile(ProjectileSource shooter) {
        this.shooter = shooter;
    }

    public ProjectileSource getShooter() { return shooter; }
}
