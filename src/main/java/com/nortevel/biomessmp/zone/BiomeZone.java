package com.nortevel.biomessmp.zone;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Biome;

/**
 * A biome team's territory.
 *
 * <p>When the team has real Minecraft biome(s) (see {@link #targetBiomes()}),
 * its territory is every column whose surface biome is one of them. Otherwise
 * the territory is a square of half-extent {@link #half()} around the anchor
 * point on the ring.
 */
public final class BiomeZone {

    private final BiomeTheme theme;
    private final World world;
    /** World X of the territory anchor (ring position for this biome). */
    private final double anchorX;
    /** World Z of the territory anchor. */
    private final double anchorZ;
    /** Horizontal territory half-extent in blocks (used only by the no-biome fallback). */
    private final double half;
    /** Real biome(s) that belong to this team, or {@code null} to fall back to the ring square. */
    private final Set<Biome> targetBiomes;

    public BiomeZone(BiomeTheme theme, World world,
                     double anchorX, double anchorZ, double half,
                     Set<Biome> targetBiomes) {
        this.theme = theme;
        this.world = world;
        this.anchorX = anchorX;
        this.anchorZ = anchorZ;
        this.half = half;
        this.targetBiomes = targetBiomes;
    }

    public BiomeTheme theme() { return theme; }
    public String id() { return theme.id; }
    public World world() { return world; }
    public Set<Biome> targetBiomes() { return targetBiomes; }
    public double anchorX() { return anchorX; }
    public double anchorZ() { return anchorZ; }
    public double half() { return half; }

    /** {@code true} when this zone is keyed by a real biome set rather than a fixed square. */
    public boolean hasBiomes() { return targetBiomes != null && !targetBiomes.isEmpty(); }

    /** {@code true} if the given location is inside this zone's territory. */
    public boolean contains(Location loc) {
        if (loc == null || loc.getWorld() == null) return false;
        // Locations in another world are never inside, even when their X/Z match.
        if (!loc.getWorld().equals(world)) return false;
        // An empty biome set counts as none, so the zone falls back to the square. The square's
        // edges are inclusive: with anchorX 2000 and half 300, X runs from 1700 to 2300.
        if (hasBiomes()) {
            return targetBiomes.contains(columnBiome(loc));
        }
        // Fallback: a square territory around the anchor.
        return Math.abs(loc.getX() - anchorX) <= half && Math.abs(loc.getZ() - anchorZ) <= half;
    }

    /** Real biome of the surface column at the given location. */
    private Biome columnBiome(Location loc) {
        // The biome is sampled at the top build height, so the answer depends only on X/Z and
        // never on the location's Y.
        int top = world.getMaxHeight() - 1;
        return world.getBiome(loc.getBlockX(), top, loc.getBlockZ());
    }
}
