// Stand-in for the Paper API: what World.locateNearestBiome found.
package org.bukkit.util;

import org.bukkit.Location;
import org.bukkit.block.Biome;

public record BiomeSearchResult(Biome getBiome, Location getLocation) {
}
