// Stand-in for the Paper API: an entity that can have an inventory open, and shoot.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public abstract class HumanEntity extends Entity implements ProjectileSource {
}
