// Stand-in for the Paper API: an entity that can have an inventory open.
package org.bukkit.entity;

public abstract class HumanEntity extends Entity {
}
