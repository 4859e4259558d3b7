/*
 * Builds and refreshes a private sidebar scoreboard for each player, showing either a prompt to
 * spin for a biome or the player's biome, team size, leader and the battle countdown or battle
 * banner. show must run first, because it creates the board; update and updateAll only redraw
 * players who already have one. The three maps are keyed by player UUID and are filled and emptied
 * together by show and remove.
 */
package com.nortevel.biomessmp.hud;

import com.nortevel.biomessmp.BiomesSMP;
import com.nortevel.biomessmp.util.Msg;
import com.nortevel.biomessmp.zone.BiomeTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

/** Per-player sidebar with their biome, team size, leader, and the battle countdown. */
public final class HudManager {

    private final BiomesSMP plugin;
    /**
     * Scoreboard and objective are stored side by side so update can reach the objective without
     * looking it up on the board again.
     */
    private final Map<UUID, Scoreboard> boards = new HashMap<>();
    private final Map<UUID, Objective> objectives = new HashMap<>();
    /**
     * Exact entry strings written on the last redraw, kept so the next redraw can reset them;
     * scoreboard entries are keyed by text, so old lines would otherwise linger.
     */
    private final Map<UUID, List<String>> lastEntries = new HashMap<>();

    public HudManager(BiomesSMP plugin) {
        this.plugin = plugin;
    }

    /**
     * Creates the board only on the first call for a player and reuses it afterwards, then
     * attaches it and draws the current lines straight away.
     */
    public void show(Player player) {
        UUID id = player.getUniqueId();
        Scoreboard board = boards.get(id);
        if (board == null) {
            board = Bukkit.getScoreboardManager().getNewScoreboard();
            Objective obj = board.registerNewObjective(
                    "biomessmp", Criteria.DUMMY, Msg.of("&c&l⚔ &f&lBIOMES SMP &c&l⚔"));
            obj.setDisplaySlot(DisplaySlot.SIDEBAR);
            boards.put(id, board);
            objectives.put(id, obj);
        }
        player.setScoreboard(board);
        update(player);
    }

    /**
     * Forgets all per-player state and puts the player back on the server's main scoreboard.
     */
    public void remove(Player player) {
        UUID id = player.getUniqueId();
        boards.remove(id);
        objectives.remove(id);
        lastEntries.remove(id);
        player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
    }

    /**
     * Skips online players who were never shown a HUD or were removed, so it never creates boards
     * itself.
     */
    public void updateAll() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (boards.containsKey(p.getUniqueId())) {
                update(p);
            }
        }
    }

    /**
     * Returns quietly when show has not run for this player. A biome member gets 7 lines, or 8
     * when the biome has a leader.
     */
    public void update(Player player) {
        Objective obj = objectives.get(player.getUniqueId());
        Scoreboard board = boards.get(player.getUniqueId());
        if (obj == null || board == null) {
            return;
        }

        String biome = plugin.teams().biomeOf(player);
        List<String> lines = new ArrayList<>();
        if (biome == null) {
            lines.add("&7Spin the wheel to");
            lines.add("&7join a biome!");
        } else {
            BiomeTheme theme = BiomeTheme.get(biome);
            lines.add("&7Biome:");
            lines.add(" " + theme.legacyName);
            lines.add("&7Team: &f" + plugin.teams().teamSize(biome) + " player(s)");
            UUID leader = plugin.leaders().leaderOf(biome);
            if (leader != null) {
                lines.add("&7Leader: &6" + plugin.leaders().nameFor(leader));
            }
            // Blank spacer line; the index suffix added in applyLines keeps it distinct from any
            // other empty entry.
            lines.add("");
            if (plugin.game().isBattle()) {
                lines.add("&4&lFINAL BATTLE");
                lines.add("&cFight everyone!");
            } else {
                lines.add("&7Battle in:");
                lines.add(" &e&l" + plugin.game().formatRemaining());
            }
        }

        applyLines(board, obj, player.getUniqueId(), lines);
    }

    /**
     * Clears the previous entries, then writes each line as a new score entry and records the
     * entries for the next call.
     */
    private void applyLines(Scoreboard board, Objective obj, UUID id, List<String> lines) {
        List<String> previous = lastEntries.get(id);
        if (previous != null) {
            for (String e : previous) {
                board.resetScores(e);
            }
        }
        List<String> entries = new ArrayList<>();
        // Scores count down so the first line gets the highest score and sits at the top; for 7
        // lines the scores run 7 to 1.
        int score = lines.size();
        for (int i = 0; i < lines.size(); i++) {
            String entry = colorize(lines.get(i)) + "§" + Integer.toHexString(i);
            entries.add(entry);
            obj.getScore(entry).setScore(score--);
        }
        lastEntries.put(id, entries);
    }

    /**
     * Serializes the component from Msg.of into a legacy section-sign string, the plain text form
     * used as the scoreboard entry.
     */
    private String colorize(String s) {
        return LegacyComponentSerializer.legacySection().serialize(Msg.of(s));
    }
}
