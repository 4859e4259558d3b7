package com.nortevel.biomessmp.zone;

import com.nortevel.biomessmp.BiomesSMP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.util.BiomeSearchResult;

/**
 * Resolves the configured world and builds the biome-named teams.
 *
 * Each configured team gets an anchor on a ring around the configured centre.
 * With real-biome snapping enabled, a team is keyed by one or more actual
 * Minecraft biomes and spawns are searched for near its anchor; otherwise the
 * team's territory is a square around the anchor.
 *
 * Order, ring layout and spawn settings are all driven by config.yml.
 */
public final class ZoneManager {

    private final BiomesSMP plugin;
    /**
     * One Random serves both the spawn scatter and the spawn facing.
     */
    private final Random random = new Random();

    /**
     * Insertion order follows the config list, so ids(), all() and zoneAt() walk teams in ring
     * order.
     */
    private final Map<String, BiomeZone> zones = new LinkedHashMap<>();
    /** Radius, in blocks, of the real-biome search around each team's anchor. */
    private int spawnRadius = 3000;
    /** Per-axis player scatter radius around each team's spawn base. */
    private int spawnJitter = 600;

    private World world;

    /** Surface biomes configured as free-roam. */
    private final Set<Biome> freeRoam = new HashSet<>();

    // ---------------------------------------------------- real-biome snapping

    /** Real biome name -> Bukkit Biome, for resolving config {@code free-roam-biomes}. */
    private static final Map<String, Biome> BIOME_BY_NAME = new HashMap<>();
    /** Biome-team id -> the real biome(s) that team owns. */
    private static final Map<String, List<Biome>> BIOME_GROUPS;

    static {
        // Biome names accepted in the free-roam-biomes config list.
        name("PLAINS", Biome.PLAINS);
        name("SUNFLOWER_PLAINS", Biome.SUNFLOWER_PLAINS);
        name("SNOWY_PLAINS", Biome.SNOWY_PLAINS);
        name("DESERT", Biome.DESERT);
        name("SAVANNA", Biome.SAVANNA);
        name("SAVANNA_PLATEAU", Biome.SAVANNA_PLATEAU);
        name("WINDSWEPT_SAVANNA", Biome.WINDSWEPT_SAVANNA);
        name("MEADOW", Biome.MEADOW);
        name("BEACH", Biome.BEACH);
        name("SNOWY_BEACH", Biome.SNOWY_BEACH);
        name("STONY_SHORE", Biome.STONY_SHORE);
        name("MUSHROOM_FIELDS", Biome.MUSHROOM_FIELDS);
        name("ICE_SPIKES", Biome.ICE_SPIKES);
        name("TAIGA", Biome.TAIGA);
        name("FOREST", Biome.FOREST);
        name("JUNGLE", Biome.JUNGLE);
        name("DARK_FOREST", Biome.DARK_FOREST);

        // Team id -> the real biome(s) that team owns ("snap to real biome").
        BIOME_GROUPS = new HashMap<>();
        group("TAIGA", Biome.TAIGA, Biome.SNOWY_TAIGA, Biome.OLD_GROWTH_PINE_TAIGA,
                Biome.OLD_GROWTH_SPRUCE_TAIGA, Biome.GROVE);
        group("FOREST", Biome.FOREST, Biome.FLOWER_FOREST);
        group("JUNGLE", Biome.JUNGLE, Biome.SPARSE_JUNGLE, Biome.BAMBOO_JUNGLE);
        group("DARK_OAK", Biome.DARK_FOREST);
        // DARK_OAK and DARK_FOREST both own DARK_FOREST. With both configured, their territories
        // overlap and zoneAt returns whichever is listed first.
        group("DARK_FOREST", Biome.DARK_FOREST);
        group("PLAINS", Biome.PLAINS);
        group("DESERT", Biome.DESERT);
        group("SNOWY", Biome.SNOWY_PLAINS);
        group("SAVANNA", Biome.SAVANNA);
        group("BADLANDS", Biome.BADLANDS);
        group("CHERRY", Biome.CHERRY_GROVE);
        group("SWAMP", Biome.SWAMP);
        group("MUSHROOM", Biome.MUSHROOM_FIELDS);
        group("OCEAN", Biome.OCEAN);
    }

    private static void name(String n, Biome b) { BIOME_BY_NAME.put(n, b); }
    /** Register the real biome(s) for a team id. */
    private static void group(String id, Biome... biomes) { BIOME_GROUPS.put(id, List.of(biomes)); }

    public ZoneManager(BiomesSMP plugin) {
        this.plugin = plugin;
    }

    /** Resolve the configured world and lay the configured biome teams out on a ring. */
    public void load() {
        // Reloading starts from empty. An early return below leaves no zones, and isEmpty() then
        // reports true.
        zones.clear();

        FileConfiguration cfg = plugin.getConfig();
        String worldName = cfg.getString("game.center.world", "world");
        world = Bukkit.getWorld(worldName);
        if (world == null) {
            // When the named world is absent, the first loaded world is used instead.
            world = Bukkit.getWorlds().isEmpty() ? null : Bukkit.getWorlds().get(0);
            if (world != null) {
                plugin.getLogger().warning("World '" + worldName
                        + "' not found; using '" + world.getName() + "' instead.");
            }
        }
        if (world == null) {
            plugin.getLogger().severe("No world available; BiomesSMP zones not built.");
            return;
        }

        double cx = cfg.getDouble("game.center.x", 0);
        double cz = cfg.getDouble("game.center.z", 0);
        double ring = cfg.getDouble("game.ring-radius", 2000);
        double half = cfg.getDouble("game.zone-half-size", 300);
        spawnRadius = cfg.getInt("game.spawn-radius", 3000);
        spawnJitter = cfg.getInt("game.spawn-jitter", 600);
        boolean snapReal = cfg.getBoolean("game.real-biomes", true);

        freeRoam.clear();
        for (String raw : cfg.getStringList("free-roam-biomes")) {
            if (raw == null || raw.isBlank()) continue;
            // Only names registered in BIOME_BY_NAME resolve. Any other name is warned about and
            // ignored.
            Biome b = BIOME_BY_NAME.get(raw.trim().toUpperCase());
            if (b != null) {
                freeRoam.add(b);
            } else {
                plugin.getLogger().warning("Unknown free-roam biome '" + raw + "'; skipped.");
            }
        }

        List<String> ids = new ArrayList<>();
        for (String raw : cfg.getStringList("biomes")) {
            if (raw == null || raw.isBlank()) continue;
            // Duplicate ids still count toward n, but a later entry overwrites the earlier zone.
            // For [FOREST, FOREST, DESERT], FOREST sits at 120°, DESERT at 240°, and 0° is left
            // empty.
            ids.add(raw.trim().toUpperCase());
        }
        if (ids.isEmpty()) {
            plugin.getLogger().severe("No biomes configured under 'biomes:'; nothing to do.");
            return;
        }

        int n = ids.size();
        for (int i = 0; i < n; i++) {
            // Anchors are evenly spaced starting on the +X axis. With 4 teams, ring 2000 and a
            // centre of 0,0, they fall at (2000,0), (0,2000), (-2000,0) and (0,-2000).
            double angle = (2 * Math.PI * i) / n;
            double zx = cx + ring * Math.cos(angle);
            double zz = cz + ring * Math.sin(angle);
            BiomeTheme theme = BiomeTheme.get(ids.get(i));
            // When snapping is off, or the id has no group, targets stay null and the zone uses
            // the square territory.
            List<Biome> group = snapReal ? BIOME_GROUPS.get(theme.id) : null;
            Set<Biome> targets = (group == null) ? null : new HashSet<>(group);
            zones.put(theme.id, new BiomeZone(theme, world, zx, zz, half, targets));
        }
        plugin.getLogger().info("Built " + zones.size() + " biome teams (spawn search radius "
                + spawnRadius + ", real-biome territory=" + snapReal + ").");
    }

    public boolean isEmpty() {
        return zones.isEmpty();
    }

    public World world() {
        return world;
    }

    public List<String> ids() {
        return new ArrayList<>(zones.keySet());
    }

    public List<BiomeZone> all() {
        return new ArrayList<>(zones.values());
    }

    /** Zone for the given id, or {@code null}. Accepts any case. */
    public BiomeZone zone(String id) {
        // Zone keys are upper-cased theme ids, so the argument is upper-cased to match.
        return id == null ? null : zones.get(id.toUpperCase());
    }

    public boolean exists(String id) {
        return zone(id) != null;
    }

    /** The zone whose territory contains the given location, or {@code null}. */
    public BiomeZone zoneAt(Location loc) {
        // The first zone in config order wins where territories overlap.
        for (BiomeZone z : zones.values()) {
            if (z.contains(loc)) return z;
        }
        return null;
    }

    /** Real biome at the top of the column at the given location. */
    public Biome surfaceBiome(Location loc) {
        World w = loc.getWorld();
        if (w == null) return null;
        return w.getBiome(loc.getBlockX(), w.getMaxHeight() - 1, loc.getBlockZ());
    }

    /** {@code true} when this surface biome is configured as free-roam. */
    public boolean isFreeRoam(Location loc) {
        // With no free-roam biomes configured, this returns false without sampling the world.
        return loc != null && !freeRoam.isEmpty() && freeRoam.contains(surfaceBiome(loc));
    }

    /**
     * Spawn point for a team. Uses {@code locateNearestBiome} to find the team's
     * real biome near its ring anchor, then scatters within {@code spawn-jitter}
     * of that point, preferring safe surface spots in the same biome group.
     * Returns {@code null} if the team id or world is missing, or if no safe
     * surface is found.
     */
    public Location spawnFor(String id) {
        BiomeZone z = zone(id);
        if (z == null || world == null) return null;

        Set<Biome> targets = z.targetBiomes();
        // This Y only seeds the biome search. Returned spawns take their height from safeSurface.
        Location base = new Location(world, z.anchorX(), 64.0, z.anchorZ());

        // Snap to the nearest real biome of this group (if it has any and is
        // reachable). The search starts at the team's anchor and returns the
        // closest of any of the listed biomes, so multi-biome teams
        // (e.g. JUNGLE = jungle + sparse + bamboo) still spawn in real biome
        // terrain.
        if (targets != null && !targets.isEmpty()) {
            try {
                Biome[] arr = targets.toArray(new Biome[0]);
                // The search looks within spawnRadius of the anchor, stepping 32 blocks
                // horizontally and 64 vertically.
                BiomeSearchResult res = world.locateNearestBiome(base, spawnRadius, 32, 64, arr);
                if (res != null && res.getLocation() != null) {
                    base = res.getLocation();
                } else {
                    plugin.getLogger().warning("No " + z.id() + " biome found within "
                            + spawnRadius + " blocks of its anchor; spawning at anchor.");
                }
            } catch (Throwable t) {
                // Any Throwable, errors included, is logged and leaves base at the anchor.
                plugin.getLogger().warning("Biome search failed for " + z.id() + " ("
                        + t.getMessage() + "); spawning at anchor.");
            }
        }

        // Scatter near the located biome, requiring the column to stay in the
        // same group and a safe surface above it.
        boolean hasTargets = (targets != null && !targets.isEmpty());
        // Each try offsets both axes uniformly within ±spawnJitter. A jitter of 600 spans a
        // 1200×1200 square around base.
        for (int i = 0; i < 48; i++) {
            double rx = base.getX() + (random.nextDouble() * 2 - 1) * spawnJitter;
            double rz = base.getZ() + (random.nextDouble() * 2 - 1) * spawnJitter;
            Location surface = safeSurface(rx, rz);
            if (surface == null) continue;
            // Teams without target biomes accept the first safe surface found.
            if (!hasTargets || targets.contains(surfaceBiome(surface))) {
                return surface;
            }
        }
        // Fallback: the surface at the search result, then the raw anchor surface.
        Location surface = safeSurface(base.getX(), base.getZ());
        if (surface != null) return surface;
        // This can still return null if the anchor column's top block is air, water or lava.
        return safeSurface(z.anchorX(), z.anchorZ());
    }

    /** Standing spot above the highest block at (x,z), or {@code null} if that block is air, water or lava. */
    private Location safeSurface(double x, double z) {
        // floor, not an int cast, so negative coordinates map to the right block: -0.5 gives -1
        // rather than 0.
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        Block top = world.getHighestBlockAt(bx, bz);
        Material m = top.getType();
        // Only these three are rejected. Any other top block counts as a standing spot.
        if (m == Material.AIR || m == Material.WATER || m == Material.LAVA) {
            return null;
        }
        // The spot is centred on the block and one block above it.
        Location loc = top.getLocation().add(0.5, 1.0, 0.5);
        loc.setYaw(random.nextFloat() * 360f);
        return loc;
    }
}
