package com.nortevel.biomessmp.team;

import com.nortevel.biomessmp.BiomesSMP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Tracks the player-to-biome team assignments. A player belongs to exactly one
 * biome team; teammates are other online players on the same biome.
 */
public final class TeamManager {

    private final BiomesSMP plugin;

    /** player UUID -> assigned biome id. */
    private final Map<UUID, String> assignments = new ConcurrentHashMap<>();

    public TeamManager(BiomesSMP plugin) {
        this.plugin = plugin;
    }

    /** Load persisted assignments from the plugin's data store. */
    public void load() {
        assignments.clear();
        ConfigurationSection sec = plugin.getData().getConfigurationSection("assignments");
        if (sec == null) return;
        for (String key : sec.getKeys(false)) {
            try {
                // Biome ids are stored upper-cased so later case-sensitive map lookups match. A
                // key that is not a UUID throws IllegalArgumentException and that entry is
                // skipped.
                assignments.put(UUID.fromString(key), sec.getString(key).toUpperCase());
            } catch (IllegalArgumentException ignored) {
                // skip malformed entries
            }
        }
    }

    /** Persist assignments to the plugin's data store. */
    public void save() {
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<UUID, String> e : assignments.entrySet()) {
            out.put(e.getKey().toString(), e.getValue());
        }
        // The section is cleared before it is rebuilt, so UUIDs unassigned since the last save do
        // not linger in the data store.
        plugin.getData().set("assignments", null);
        plugin.getData().createSection("assignments", out);
        plugin.saveData();
    }

    public boolean isAssigned(UUID id) {
        return assignments.containsKey(id);
    }

    public String biomeOf(UUID id) {
        return assignments.get(id);
    }

    public String biomeOf(Player p) {
        return assignments.get(p.getUniqueId());
    }

    public void assign(UUID id, String biome) {
        assignments.put(id, biome.toUpperCase());
        // Every change writes the whole assignment map to disk at once.
        save();
    }

    public void unassign(UUID id) {
        assignments.remove(id);
        save();
    }

    public void clearAll() {
        assignments.clear();
        save();
    }

    /**
     * Online teammates of the given player (same biome, excluding themselves).
     */
    public List<Player> teammates(Player p) {
        String biome = biomeOf(p);
        List<Player> out = new ArrayList<>();
        if (biome == null) return out;
        for (Player o : Bukkit.getOnlinePlayers()) {
            if (o.equals(p)) continue;
            // equalsIgnoreCase(null) is false, so unassigned online players are never listed.
            if (biome.equalsIgnoreCase(biomeOf(o))) out.add(o);
        }
        return out;
    }

    /** All assigned UUIDs (online or not) for a biome id. */
    public List<UUID> membersOf(String biome) {
        List<UUID> out = new ArrayList<>();
        if (biome == null) return out;
        for (Map.Entry<UUID, String> e : assignments.entrySet()) {
            // Matching ignores case, so "forest" and "FOREST" count as the same team.
            if (e.getValue().equalsIgnoreCase(biome)) out.add(e.getKey());
        }
        return out;
    }

    public int teamSize(String biome) {
        int c = 0;
        for (String b : assignments.values()) {
            if (b.equalsIgnoreCase(biome)) c++;
        }
        return c;
    }

    /** {@code true} when both players are assigned to the same biome team. */
    public boolean sameTeam(Player a, Player b) {
        String ba = biomeOf(a);
        String bb = biomeOf(b);
        // If either player is unassigned, the result is false, so two unassigned players are never
        // teammates.
        return ba != null && ba.equalsIgnoreCase(bb);
    }
}
