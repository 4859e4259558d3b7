/*
 * Keeps one leader UUID per biome, keyed by the uppercased biome id, and persists it together with
 * a rolled flag in the plugin's data file. load restores both, while rollAll, setLeader,
 * removeIfLeader and clear change them and then call save. rollIfNeeded uses the flag so that a
 * random roll with its broadcast happens at most once until clear resets it. The HUD reads
 * leaderOf and nameFor to show each team's leader.
 */
package com.nortevel.biomessmp.leader;

import com.nortevel.biomessmp.BiomesSMP;
import com.nortevel.biomessmp.util.Msg;
import com.nortevel.biomessmp.zone.BiomeTheme;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/** Picks and tracks one leader per team. */
public final class LeaderManager {

    private final BiomesSMP plugin;
    private final Random random = new Random();
    /** Biome id (uppercase) -> leader uuid. */
    private final Map<String, UUID> leaders = new ConcurrentHashMap<>();
    /**
     * Set by any roll or manual assignment and cleared only by clear; it blocks rollIfNeeded from
     * picking again.
     */
    private boolean rolled = false;

    public LeaderManager(BiomesSMP plugin) {
        this.plugin = plugin;
    }

    /**
     * Replaces the in-memory state with the saved one; keys are uppercased so lookups match
     * however the file spelled them.
     */
    public void load() {
        leaders.clear();
        rolled = plugin.getData().getBoolean("leaders-rolled", false);
        ConfigurationSection sec = plugin.getData().getConfigurationSection("leaders");
        if (sec != null) {
            for (String biome : sec.getKeys(false)) {
                try {
                    // An entry whose value is not a valid UUID string is skipped, and the
                    // remaining biomes still load.
                    leaders.put(biome.toUpperCase(), UUID.fromString(sec.getString(biome)));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
    }

    /**
     * Writes a fresh snapshot of the map plus the rolled flag, then flushes the data file.
     */
    public void save() {
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, UUID> e : leaders.entrySet()) {
            out.put(e.getKey(), e.getValue().toString());
        }
        // Clearing the section first ensures biomes no longer in the map do not survive from an
        // earlier save.
        plugin.getData().set("leaders", null);
        plugin.getData().createSection("leaders", out);
        plugin.getData().set("leaders-rolled", rolled);
        plugin.saveData();
    }

    public boolean isRolled() {
        return rolled;
    }

    /** Rolls and announces leaders unless they were already rolled; returns whether a roll happened. */
    public boolean rollIfNeeded() {
        // Returning false lets callers tell that existing leaders were kept and nothing was
        // announced.
        if (rolled) {
            return false;
        }
        rollAll(true);
        return true;
    }

    /** Picks a random leader for every biome that has members. */
    public void rollAll(boolean announce) {
        // Existing leaders are dropped first, so a biome whose team is now empty ends up with no
        // leader instead of a stale one.
        leaders.clear();
        for (String biome : plugin.zones().ids()) {
            List<UUID> members = plugin.teams().membersOf(biome);
            if (members.isEmpty()) {
                continue;
            }
            // Uniform pick among members; with 3 members nextInt(3) yields 0, 1 or 2.
            leaders.put(biome.toUpperCase(), members.get(random.nextInt(members.size())));
        }
        rolled = true;
        save();
        if (announce) {
            announce();
        }
    }

    /**
     * The header is broadcast first, then one line per biome; online leaders also get a title and
     * sound. Iteration order of the concurrent map is not fixed.
     */
    private void announce() {
        Bukkit.broadcast(Msg.of("&8[&cBiomes SMP&8] &6&l★ Team Leaders have been chosen! ★"));
        for (Map.Entry<String, UUID> e : leaders.entrySet()) {
            BiomeTheme theme = BiomeTheme.get(e.getKey());
            Bukkit.broadcast(Msg.of("  " + theme.legacyName + "&7: &6" + nameFor(e.getValue())));
            Player p = Bukkit.getPlayer(e.getValue());
            if (p != null) {
                p.showTitle(Title.title(
                        Msg.of("&6&l★ Team Leader ★"),
                        Msg.of("&7You now lead " + theme.legacyName + "&7!"),
                        Title.Times.times(Duration.ofMillis(400), Duration.ofSeconds(3), Duration.ofMillis(600))));
                p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
            }
        }
    }

    /**
     * A null biome gives null instead of failing on toUpperCase.
     */
    public UUID leaderOf(String biome) {
        return biome == null ? null : leaders.get(biome.toUpperCase());
    }

    /**
     * Searches every biome's entry, so it is true if the player leads any team.
     */
    public boolean isLeader(UUID id) {
        return leaders.containsValue(id);
    }

    /** Manually sets the leader of a biome. */
    public void setLeader(String biome, UUID id) {
        if (biome == null) {
            return;
        }
        leaders.put(biome.toUpperCase(), id);
        // A manual assignment counts as rolled, so a later rollIfNeeded will not replace it with a
        // random pick.
        rolled = true;
        save();
    }

    /** Removes a leadership held by this player, if any. */
    public void removeIfLeader(UUID id) {
        // Saves only when a mapping was actually removed.
        if (leaders.values().remove(id)) {
            save();
        }
    }

    /**
     * Resets both leaders and the flag, so the next rollIfNeeded will roll again.
     */
    public void clear() {
        leaders.clear();
        rolled = false;
        save();
    }

    /**
     * Uses the offline-player record, so it also works for leaders who are not online; "?" is
     * returned when the server has no name for the UUID.
     */
    public String nameFor(UUID id) {
        String name = Bukkit.getOfflinePlayer(id).getName();
        return name == null ? "?" : name;
    }
}
