// Stand-in for Minecraft's ParticleOptions: what kind of particle is spawned.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
