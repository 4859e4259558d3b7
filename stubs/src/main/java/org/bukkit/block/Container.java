// Stand-in for the Paper API: a block that holds an inventory (a chest).
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Container extends BlockState {

    private final Inventory inventory;

    public Container(Inventory inventory) {
        this.inventory = inventory;
    }

    public Inventory getInventory() { return inventory; }
}
