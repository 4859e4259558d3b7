// Stand-in for the Paper API: objectives and the scores of their entries.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

public class Scoreboard {

    final Map<Objective, Map<String, Integer>> scores = new LinkedHashMap<>();

    /**
     * This stub ignores name and criteria, so a reused name never throws, unlike Paper.
     */
    public Objective registerNewObjective(String name, Criteria criteria, Component displayName) {
        Objective objective = new Objective(this, displayName);
        scores.put(objective, new LinkedHashMap<>());
        return objective;
    }

    public Objective getObjective(DisplaySlot slot) {
        for (Objective o : scores.keySet()) if (o.getDisplaySlot() == slot) return o;
        return null;
    }

    public void resetScores(String entry) {
        for (Map<String, Integer> s : scores.values()) s.remove(entry);
    }
}
