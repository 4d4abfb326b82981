package net.minecraft.stats;

import net.minecraft.resources.Identifier;

// Stand-in for Minecraft's Stat: one custom statistic.
public record Stat<T>(Identifier id) {
}
