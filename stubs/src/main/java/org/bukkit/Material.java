// Stand-in for the Paper API: the block and item types that BiomesSMP and the console use.
package org.bukkit;

public enum Material {
    AIR, WATER, LAVA, STONE, GRASS_BLOCK, SAND, SNOW_BLOCK, CHEST, PRISMARINE, SLIME_BLOCK, RED_SANDSTONE,
    RED_MUSHROOM_BLOCK, OAK_LOG, SPRUCE_LOG, JUNGLE_LOG, DARK_OAK_LOG, ACACIA_LOG, CHERRY_LOG,
    GRAY_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE
}
