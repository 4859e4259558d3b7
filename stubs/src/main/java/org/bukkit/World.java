// Stand-in for the Paper API: one flat world whose biomes lie in a fixed pattern of square cells.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.inventory.Inventory;
import org.bukkit.util.BiomeSearchResult;

public class World {

    /** Side of a biome cell; along x a cell's neighbour is the next biome, along z the fifth next. */
    public static final int CELL = 128;
    public static final int SURFACE = 64;

    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final Map<List<Integer>, Inventory> chests = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public int getMaxHeight() { return 320; }

    /**
     * The y argument is ignored here, unlike Paper, where a biome can change with height.
     */
    public Biome getBiome(int x, int y, int z) {
        Biome[] all = Biome.values();
        return all[Math.floorMod(Math.floorDiv(x, CELL) + 5 * Math.floorDiv(z, CELL), all.length)];
    }

    public Biome getBiome(Location l) { return getBiome(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Block getHighestBlockAt(int x, int z) {
        int y = getMaxHeight() - 1;
        while (y > -64 && typeAt(x, y, z) == Material.AIR) y--;
        return getBlockAt(x, y, z);
    }

    /** Stone below the surface, water (ocean) or grass at it, air above, unless a block was set. */
    public Material typeAt(int x, int y, int z) {
        Material natural = y > SURFACE ? Material.AIR : y < SURFACE ? Material.STONE
                : getBiome(x, y, z) == Biome.OCEAN ? Material.WATER : Material.GRASS_BLOCK;
        return blocks.getOrDefault(List.of(x, y, z), natural);
    }

    /** Sets a block; a chest gets an empty inventory. */
    public void setTypeAt(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
        chests.remove(List.of(x, y, z));
        if (type == Material.CHEST) {
            chests.put(List.of(x, y, z), new Inventory(null, 27, Component.text("Chest"), new Location(this, x, y, z)));
        }
    }

    public Inventory inventoryAt(int x, int y, int z) { return chests.get(List.of(x, y, z)); }

    /** Nearest sample point, on a grid of the given step around origin, whose biome is one of biomes. */
    public BiomeSearchResult locateNearestBiome(Location origin, int radius, int horizontalInterval,
                                                int verticalInterval, Biome... biomes) {
        Location best = null;
        long bestDistance = (long) radius * radius;
        for (int dx = -radius; dx <= radius; dx += horizontalInterval) {
            for (int dz = -radius; dz <= radius; dz += horizontalInterval) {
                long distance = (long) dx * dx + (long) dz * dz;
                Location at = new Location(this, origin.getBlockX() + dx, SURFACE, origin.getBlockZ() + dz);
                if (distance <= bestDistance && List.of(biomes).contains(getBiome(at))) {
                    best = at;
                    bestDistance = distance;
                }
            }
        }
        return best == null ? null : new BiomeSearchResult(getBiome(best), best);
    }
}
