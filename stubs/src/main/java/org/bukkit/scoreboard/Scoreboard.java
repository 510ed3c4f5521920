// Stand-in for the Bukkit server API: a scoreboard of objectives by name.
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Scoreboard {
    private final Map<String, Objective> objectives = new HashMap<>();

    /** A second objective of the same name is refused. */
    public Objective registerNewObjective(String name, String criteria, String displayName) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        Objective objective = new Objective(displayName);
        objectives.put(name, objective);
        return objective;
    }

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    /** A copy, so entries can be reset while it is iterated. */
    public Set<String> getEntries() {
        Set<String> entries = new LinkedHashSet<>();
        objectives.values().forEach(objective -> entries.addAll(objective.scores.keySet()));
        return entries;
    }

    public void resetScores(String entry) {
        objectives.values().forEach(objective -> objective.scores.remove(entry));
    }
}
