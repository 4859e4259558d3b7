/*
 * Maps a team id to its display name and icon: a fixed table built once at class load covers the
 * known ids, and get falls back to a grey, auto-titled theme with a grass icon for any other id.
 */
package com.nortevel.biomessmp.zone;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;

/**
 * Display metadata for a biome team: its id, coloured display name and icon.
 */
public final class BiomeTheme {

    /** Stable id, used as the assignment key. */
    public final String id;

    /** Display name (legacy colour codes). */
    public final String legacyName;

    /** Icon material for this team. */
    public final Material icon;

    public BiomeTheme(String id, String legacyName, Material icon) {
        this.id = id;
        this.legacyName = legacyName;
        this.icon = icon;
    }

    /**
     * Declared above the static block so it is initialised before def fills it; moving it below
     * would leave it null while the class is set up.
     */
    private static final Map<String, BiomeTheme> DEFAULTS = new LinkedHashMap<>();

    static {
        def("TAIGA", "&3Taiga", Material.SPRUCE_LOG);
        def("FOREST", "&aForest", Material.OAK_LOG);
        def("JUNGLE", "&2Jungle", Material.JUNGLE_LOG);
        def("DARK_OAK", "&8Dark Oak", Material.DARK_OAK_LOG);
        def("PLAINS", "&aPlains", Material.GRASS_BLOCK);
        def("DESERT", "&eDesert", Material.SAND);
        def("SNOWY", "&bSnowy Peaks", Material.SNOW_BLOCK);
        def("SAVANNA", "&6Savanna", Material.ACACIA_LOG);
        def("BADLANDS", "&cBadlands", Material.RED_SANDSTONE);
        def("CHERRY", "&dCherry Grove", Material.CHERRY_LOG);
        def("DARK_FOREST", "&8Dark Forest", Material.DARK_OAK_LOG);
        def("SWAMP", "&3Swamp", Material.SLIME_BLOCK);
        def("MUSHROOM", "&5Mushroom Fields", Material.RED_MUSHROOM_BLOCK);
        def("OCEAN", "&9Ocean", Material.PRISMARINE);
    }

    private static void def(String id, String name, Material icon) {
        DEFAULTS.put(id, new BiomeTheme(id, name, icon));
    }

    /**
     * Lookup is by the upper-cased id, so "forest" finds FOREST.
     */
    public static BiomeTheme get(String id) {
        String key = id.toUpperCase();
        BiomeTheme t = DEFAULTS.get(key);
        if (t != null) return t;
        // Unknown ids get a fresh, uncached theme on each call; e.g. "bamboo_jungle" becomes key
        // BAMBOO_JUNGLE and name "Bamboo jungle".
        String pretty = key.charAt(0) + key.substring(1).toLowerCase().replace('_', ' ');
        return new BiomeTheme(key, "&7" + pretty, Material.GRASS_BLOCK);
    }
}
