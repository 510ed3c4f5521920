// Stand-in for the Bukkit server API: an objective, its display slot and its entries' scores.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Objective {
    private final String displayName;
    private DisplaySlot displaySlot;
    final Map<String, Integer> scores = new LinkedHashMap<>();

    Objective(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public DisplaySlot getDisplaySlot() {
        return displaySlot;
    }

    public void setDisplaySlot(DisplaySlot displaySlot) {
        this.displaySlot = displaySlot;
    }

    public Score getScore(String entry) {
        return new Score(this, entry);
    }

    /** The entries as a client shows them in the sidebar: the highest score first. */
    public List<String> getLines() {
        List<String> lines = new ArrayList<>(scores.keySet());
        lines.sort((a, b) -> scores.get(b) - scores.get(a));
        return lines;
    }
}
