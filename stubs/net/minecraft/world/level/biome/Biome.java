package net.minecraft.world.level.biome;

// Stand-in for Minecraft's Biome: only its registry key is read.
public record Biome() {
}
