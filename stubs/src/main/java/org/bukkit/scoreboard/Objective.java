// Stand-in for the Paper API: a titled list of scored entries, shown in a display slot.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

public class Objective {

    private final Scoreboard board;
    private final Component displayName;
    private DisplaySlot slot;

    Objective(Scoreboard board, Component displayName) {
        this.board = board;
        this.displayName = displayName;
    }

    public Component displayName() { return displayName; }
    public DisplaySlot getDisplaySlot() { return slot; }
    /**
     * Other objectives keep this slot here, while Paper moves it to this one.
     */
    public void setDisplaySlot(DisplaySlot slot) { this.slot = slot; }
    public Score getScore(String entry) { return score -> board.scores.get(this).put(entry, score); }

    /** Entries, highest score first, as a sidebar shows them. */
    public List<String> entries() {
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(board.scores.get(this).entrySet());
        sorted.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : sorted) out.add(e.getKey());
        return out;
    }
}
