// Stand-in for the Paper API: a player clicks a slot of the inventory they have open.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends InventoryEvent {

    public InventoryClickEvent(Player player, Inventory inventory) {
        super(player, inventory);
    }
}
