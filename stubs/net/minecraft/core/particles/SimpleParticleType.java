// Stand-in for Minecraft's SimpleParticleType: a particle kind named by its id.
package net.minecraft.core.particles;

public record SimpleParticleType(String id) implements ParticleOptions {
}
