// Stand-in for the Paper API: a titled grid of item slots, a chest's or a plug-in's.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;

public class Inventory {

    private final InventoryHolder holder;
    private final Component title;
    private final Location location;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, Component title, Location location) {
        this.holder = holder;
        this.title = title;
        this.location = location;
        this.items = new ItemStack[size];
    }

    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public int getSize() { return items.length; }
    public Location getLocation() { return location; }
    public InventoryHolder getHolder() { return holder; }
    public Component title() { return title; }
}
