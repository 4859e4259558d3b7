// Stand-in for the Paper API: a player does something with an inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/**
 * Every subclass is cancellable here; Paper's InventoryEvent itself is not.
 */
public abstract class InventoryEvent extends Event implements Cancellable {

    private final Player player;
    private final Inventory inventory;

    protected InventoryEvent(Player player, Inventory inventory) {
        this.player = player;
        this.inventory = inventory;
    }

    public HumanEntity getPlayer() { return player; }
    public Inventory getInventory() { return inventory; }
}
