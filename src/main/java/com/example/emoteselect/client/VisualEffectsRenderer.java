/*
 * Spawns ambient particles around the player on each call, for every visual effect enabled in the
 * preferences. The quality setting scales how many particles each effect adds per call. Fireflies
 * appear near the player's height and do not move, while leaves, snow and ash start above the
 * player and drift downward.
 */
package com.example.emoteselect.client;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;

public final class VisualEffectsRenderer {
    private static final Random RANDOM = new Random();

    private VisualEffectsRenderer() {
    }

    public static void tick(Minecraft client) {
        if (client.player == null || client.level == null) {
            return;
        }
        // Each effect gets two particles scaled by quality, so LOW gives 2×0.5=1, MEDIUM 2 and
        // HIGH 4; the max keeps at least one per effect.
        int count = Math.max(1, Math.round(2.0F * EmoteSelectPreferences.visualQuality().particleMultiplier()));
        for (VisualEffect effect : VisualEffect.values()) {
            if (!EmoteSelectPreferences.isVisualEffectEnabled(effect)) {
                continue;
            }
            // Fireflies hover around the player; leaves, snow and ash fall from above
            boolean hovering = effect == VisualEffect.FIREFLIES;
            SimpleParticleType particle = switch (effect) {
                case FIREFLIES -> ParticleTypes.FIREFLY;
                case FALLING_LEAVES -> ParticleTypes.CHERRY_LEAVES;
                case SNOW -> ParticleTypes.SNOWFLAKE;
                case ASH -> ParticleTypes.ASH;
            };
            for (int i = 0; i < count; i++) {
                // Spreads each particle over a 16-block square centred on the player, from -8 to
                // +8 on x and z.
                double x = client.player.getX() + (RANDOM.nextDouble() - 0.5D) * 16.0D;
                double y = client.player.getY() + (hovering ? RANDOM.nextDouble() * 3.0D : 6.0D + RANDOM.nextDouble() * 4.0D);
                double z = client.player.getZ() + (RANDOM.nextDouble() - 0.5D) * 16.0D;
                client.level.addParticle(particle, x, y, z, 0.0D, hovering ? 0.0D : -0.05D, 0.0D);
            }
        }
    }
}
