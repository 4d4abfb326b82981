// Stand-in for Minecraft's Stat: one custom statistic.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;

public record Stat<T>(Identifier id) {
}
