package net.minecraft.core.particles;

// Stand-in for Minecraft's SimpleParticleType: a particle kind named by its id.
public record SimpleParticleType(String id) implements ParticleOptions {
}
