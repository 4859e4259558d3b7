// Stand-in for the Paper API: the enchantment that BiomesSMP uses for a glow.
package org.bukkit.enchantments;

public enum Enchantment {
    UNBREAKING
}
