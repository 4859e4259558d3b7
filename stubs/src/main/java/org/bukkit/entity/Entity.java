// Stand-in for the Paper API: something in the world that can be hit.
package org.bukkit.entity;

public abstract class Entity {
}
