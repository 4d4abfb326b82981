package net.minecraft.core.particles;

// Stand-in for Minecraft's ParticleOptions: what kind of particle is spawned.
public interface ParticleOptions {
}
