/*
 * Computes the colour, offset, rotation, scale, alpha and glitch flag of each letter for animated
 * nametag styles. A caller builds a Modifiers set, either from the cosmetics an entity wears at a
 * game tick or, through wave(), from one style alone. It then asks glyphTransform() for each
 * letter index, with a time in ticks from renderTime() or a tick count of its own.
 * visibleLetters() cuts the name short for the typewriter modifier. Modifiers stack: offsets and
 * rotations add, and scales multiply.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;

import java.awt.Color;
import java.util.SplittableRandom;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

public final class NametagEffectRenderer {
    private NametagEffectRenderer() {
    }

    // Letter colour of a nametag style; the rainbow's hue moves along the letters and with time.
    // Time terms are wrapped before the letter's part is added: the menu cards pass milliseconds / 50, where a float has no fraction left
    public static int color(EmoteType emote, float time, int index, int length) {
        return switch (emote) {
            // % binds tighter than +, so only the time part is wrapped. For example, letter 2 of 4
            // at time 150 gives 0.5 + 0.5 = 1.0, which HSBtoRGB treats like hue 0 because it uses
            // only the fraction. Math.max keeps a length of 0 from being used as the divisor.
            case NAMETAG_RAINBOW -> Color.HSBtoRGB(index / (float) Math.max(1, length) + time * 0.01F % 1.0F, 0.7F, 1.0F);
            case NAMETAG_GOLD -> 0xFFFFD166;
            case NAMETAG_ICE -> 0xFF9BE7FF;
            default -> 0xFFFFFFFF;
        };
    }

    // Vertical letter offset an animation modifier shows on its own
    public static float wave(EmoteType emote, float time, int index) {
        // Only this one style's flag is set, so NAMETAG_WAVE gives sin(phase) * 2, and a style
        // with no vertical term gives 0.
        return glyphTransform(emote, Modifiers.of(worn -> worn == emote), time, index).y();
    }

    public static float renderTime(Minecraft minecraft) {
        if (minecraft.level == null) {
            return 0.0F;
        }
        // The partial tick keeps the motion smooth between ticks; with no level loaded, the time
        // is 0.
        return minecraft.level.getGameTime() + minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
    }

    public static Modifiers activeModifiers(int entityId, long gameTime) {
        // A flag is set for each style where ClientEmoteState.getCosmetic gives a non-null result
        // for this entity at this tick.
        return Modifiers.of(emote -> ClientEmoteState.getCosmetic(entityId, emote, gameTime) != null);
    }

    // The typewriter types one letter every 3 ticks, shows the whole name for a second and starts over
    public static int visibleLetters(Modifiers modifiers, float time, int length) {
        if (!modifiers.typewriter()) {
            return length;
        }
        // For a 5-letter name the period is 35 ticks. Letters appear in 3-tick steps until tick
        // 15, and the full name then stays for the remaining 20 ticks. For example, time 40 gives
        // 40 % 35 = 5, and 5 / 3 gives 1 letter.
        float period = length * 3.0F + 20.0F;
        return Math.min(length, (int) ((time % period) / 3.0F));
    }

    public static GlyphTransform glyphTransform(EmoteType style, Modifiers modifiers, float time, int index) {
        // Time is wrapped to one 2π turn before the letter offset is added, which keeps float
        // precision at large times. Each letter is 0.6 rad further along, so the wave travels
        // across the name.
        float phase = time * 0.25F % ((float) Math.PI * 2.0F) + index * 0.6F;
        float x = 0.0F;
        float y = 0.0F;
        float rotation = 0.0F;
        float scaleX = 1.0F;
        float scaleY = 1.0F;
        int alpha = 255;
        boolean glitch = false;
        if (modifiers.slide()) {
            // Slide moves every letter by the same amount, up to ±3 on x.
            x += Mth.sin(time * 0.15F) * 3.0F;
        }
        if (modifiers.wave()) {
            y += Mth.sin(phase) * 2.0F;
        }
        if (modifiers.bounce()) {
            // abs keeps the bounce on the negative-y side only, up to 3 units.
            y -= Math.abs(Mth.sin(time * 0.3F)) * 3.0F;
        }
        if (modifiers.shake()) {
            // Shake adds up to ±0.5 on each axis. Separate salts make x and y differ, and each
            // offset holds for a whole tick.
            x += noise(time, index, 1) - 0.5F;
            y += noise(time, index, 2) - 0.5F;
        }
        if (modifiers.swing()) {
            rotation += Mth.sin(phase) * 0.25F;
        }
        if (modifiers.spin()) {
            // Spin keeps turning, and each letter starts 0.5 rad after the one before.
            rotation += time * 0.2F % ((float) Math.PI * 2.0F) + index * 0.5F;
        }
        if (modifiers.pulse()) {
            float pulse = 1.0F + Mth.sin(phase) * 0.15F;
            scaleX *= pulse;
            scaleY *= pulse;
        }
        if (modifiers.stretch()) {
            scaleY *= 1.0F + Mth.sin(phase) * 0.3F;
        }
        if (modifiers.flip()) {
            // sin takes negative values, so the letter is mirrored horizontally for half of each
            // turn and has zero width where sin crosses zero.
            scaleX *= Mth.sin(time * 0.15F % ((float) Math.PI * 2.0F) + index * 0.4F);
        }
        if (modifiers.fade()) {
            // Alpha swings between round(255 * 0.2) = 51 and 255.
            alpha = Math.round(alpha * (0.6F + 0.4F * Mth.sin(phase)));
        }
        // In every other 10-tick window, for example ticks 10 to 19, alpha drops to a quarter, so
        // 255 becomes 63.
        if (modifiers.blink() && Mth.floor(time / 10.0F) % 2 == 1) {
            alpha /= 4;
        }
        if (modifiers.glitch()) {
            // Time is halved and floored, so a letter's glitch state holds for two ticks; about
            // 15% of letter windows glitch.
            glitch = noise(Mth.floor(time / 2.0F), index, 3) < 0.15F;
        }
        return new GlyphTransform(x, y, rotation, scaleX, scaleY, alpha, glitch);
    }

    // 0..1, the same for one letter during one tick
    private static float noise(float time, int index, int salt) {
        // The seed mixes floor(time), the index and the salt, so equal inputs give the same value
        // and the result doesn't change between frames of one tick.
        return (float) new SplittableRandom(Mth.floor(time) * 31L * 31L + index * 31L + salt).nextDouble();
    }

    public record Modifiers(boolean slide, boolean wave, boolean bounce, boolean shake, boolean swing, boolean spin,
            boolean pulse, boolean stretch, boolean flip, boolean fade, boolean blink, boolean glitch, boolean typewriter) {
        /**
         * Tests each of the 13 modifier styles once through the predicate, in the record's
         * component order.
         */
        private static Modifiers of(Predicate<EmoteType> worn) {
            return new Modifiers(worn.test(EmoteType.NAMETAG_SLIDE), worn.test(EmoteType.NAMETAG_WAVE),
                    worn.test(EmoteType.NAMETAG_BOUNCE), worn.test(EmoteType.NAMETAG_SHAKE), worn.test(EmoteType.NAMETAG_SWING),
                    worn.test(EmoteType.NAMETAG_SPIN), worn.test(EmoteType.NAMETAG_PULSE), worn.test(EmoteType.NAMETAG_STRETCH),
                    worn.test(EmoteType.NAMETAG_FLIP), worn.test(EmoteType.NAMETAG_FADE), worn.test(EmoteType.NAMETAG_BLINK),
                    worn.test(EmoteType.NAMETAG_GLITCH), worn.test(EmoteType.NAMETAG_TYPEWRITER));
        }
    }

    public record GlyphTransform(float x, float y, float rotation, float scaleX, float scaleY, int alpha, boolean glitch) {
    }
}
