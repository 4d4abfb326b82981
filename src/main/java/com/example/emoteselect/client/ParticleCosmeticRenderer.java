/*
 * Runs each client tick and spawns particles around every player in the level who wears a particle
 * cosmetic. It then spawns a trail behind the local player's arrows that are still in flight, if
 * an arrow trail is chosen. Particle counts come from scale preferences through count, and spawn
 * scatters the particles in a cube around each point.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class ParticleCosmeticRenderer {
    /**
     * Used only to scatter particle positions.
     */
    private static final Random RANDOM = new Random();

    private ParticleCosmeticRenderer() {
    }

    public static void tick(Minecraft client) {
        if (client.level == null) {
            return;
        }
        long gameTime = client.level.getGameTime();
        int count = count(EmoteSelectPreferences.particleScale());
        for (AbstractClientPlayer player : client.level.players()) {
            for (ActiveEmote worn : ClientEmoteState.getCosmetics(player.getId(), gameTime)) {
                if (ClientEmoteState.isParticleCosmetic(worn.type())) {
                    // Centred one block above the player's feet; a spread of 0.6 scatters
                    // particles up to 0.6 blocks along each axis.
                    spawn(client.level, particle(worn.type()), player.getX(), player.getY() + 1.0D, player.getZ(), 0.6D, count);
                }
            }
        }
        EmoteType trail = EmoteSelectPreferences.arrowTrailParticle();
        // Player cosmetics have already been spawned by this point; only the arrow trail is
        // skipped here.
        if (trail == null || client.player == null) {
            return;
        }
        int trailCount = count(EmoteSelectPreferences.arrowTrailScale());
        for (Entity entity : client.level.entities()) {
            // Only arrows owned by this client's player that have not yet landed get a trail.
            if (entity instanceof AbstractArrow arrow && arrow.getOwner() == client.player && !arrow.isInGround()) {
                // Just behind the arrow, where it flew through this tick
                Vec3 motion = arrow.getDeltaMovement();
                spawn(client.level, particle(trail), arrow.getX() - motion.x * 0.5D, arrow.getY() - motion.y * 0.5D,
                        arrow.getZ() - motion.z * 0.5D, 0.1D, trailCount);
            }
        }
    }

    private static int count(float scale) {
        // Twice the scale, rounded, but at least 1: scale 0.2 gives 0.4, rounded to 0, then raised
        // to 1; scale 1.5 gives 3.
        return Math.max(1, Math.round(2.0F * scale));
    }

    private static ParticleOptions particle(EmoteType emote) {
        return switch (emote) {
            case PARTICLE_FLAMES -> ParticleTypes.FLAME;
            case PARTICLE_NOTES -> ParticleTypes.NOTE;
            case PARTICLE_SNOW -> ParticleTypes.SNOWFLAKE;
            // Any other particle type falls back to hearts.
            default -> ParticleTypes.HEART;
        };
    }

    private static void spawn(Level level, ParticleOptions particle, double x, double y, double z, double spread, int count) {
        for (int i = 0; i < count; i++) {
            // Each offset (r - 0.5) * 2 * spread lies between -spread and spread, and every
            // particle gets a small upward speed of 0.02.
            level.addParticle(particle, x + (RANDOM.nextDouble() - 0.5D) * 2.0D * spread, y + (RANDOM.nextDouble() - 0.5D) * 2.0D * spread,
                    z + (RANDOM.nextDouble() - 0.5D) * 2.0D * spread, 0.0D, 0.02D, 0.0D);
        }
    }
}
