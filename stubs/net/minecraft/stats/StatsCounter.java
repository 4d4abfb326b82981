// Stand-in for Minecraft's StatsCounter: statistic values of one player.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatsCounter {
    private final Map<Stat<?>, Integer> values = new HashMap<>();

    public int getValue(Stat<?> stat) {
        return this.values.getOrDefault(stat, 0);
    }

    public void setValue(Stat<?> stat, int value) {
        this.values.put(stat, value);
    }

    public void copyFrom(StatsCounter other) {
        this.values.putAll(other.values);
    }
}
