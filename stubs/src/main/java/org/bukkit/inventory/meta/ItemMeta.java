// Stand-in for the Paper API: an item's name, enchantments, flags and lore.
package org.bukkit.inventory.meta;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public class ItemMeta {

    private Component displayName;
    private final Map<Enchantment, Integer> enchants = new HashMap<>();
    private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private List<Component> lore;

    public Component displayName() { return displayName; }
    public void displayName(Component name) { this.displayName = name; }
    public List<Component> lore() { return lore; }
    public void lore(List<Component> lore) { this.lore = lore; }
    public void addItemFlags(ItemFlag... add) { flags.addAll(List.of(add)); }

    /**
     * Ignores ignoreLevelRestriction, and changing an existing enchantment's level returns false;
     * Paper checks level limits and returns true.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return enchants.put(enchantment, level) == null;
    }
}
