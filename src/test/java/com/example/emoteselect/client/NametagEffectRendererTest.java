package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.emoteselect.EmoteType;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

// J12: nametag style colours and the animation modifiers a player wears.
class NametagEffectRendererTest {
    static final int ENTITY = 4711;
    // Glyph transform parts: 0 x, 1 y, 2 rotation, 3 scaleX, 4 scaleY, 5 alpha, 6 glitch
    static final Map<EmoteType, Set<Integer>> PARTS = Map.ofEntries(Map.entry(EmoteType.NAMETAG_SLIDE, Set.of(0)),
            Map.entry(EmoteType.NAMETAG_WAVE, Set.of(1)), Map.entry(EmoteType.NAMETAG_BOUNCE, Set.of(1)),
            Map.entry(EmoteType.NAMETAG_SHAKE, Set.of(0, 1)), Map.entry(EmoteType.NAMETAG_SWING, Set.of(2)),
            Map.entry(EmoteType.NAMETAG_SPIN, Set.of(2)), Map.entry(EmoteType.NAMETAG_PULSE, Set.of(3, 4)),
            Map.entry(EmoteType.NAMETAG_STRETCH, Set.of(4)), Map.entry(EmoteType.NAMETAG_FLIP, Set.of(3)),
            Map.entry(EmoteType.NAMETAG_FADE, Set.of(5)), Map.entry(EmoteType.NAMETAG_BLINK, Set.of(5)),
            Map.entry(EmoteType.NAMETAG_GLITCH, Set.of(6)));

    static float[] parts(NametagEffectRenderer.GlyphTransform t) {
        return new float[]{t.x(), t.y(), t.rotation(), t.scaleX(), t.scaleY(), t.alpha(), t.glitch() ? 1 : 0};
    }

    @Test
    void j12StylesAndModifiers() {
        EmoteType rainbow = EmoteType.NAMETAG_RAINBOW;
        assertNotEquals(NametagEffectRenderer.color(rainbow, 0, 0, 6), NametagEffectRenderer.color(rainbow, 0, 3, 6));
        assertNotEquals(NametagEffectRenderer.color(rainbow, 0, 0, 6), NametagEffectRenderer.color(rainbow, 30, 0, 6));

        NametagEffectRenderer.Modifiers none = NametagEffectRenderer.activeModifiers(ENTITY, 0L);
        float[] plain = {0, 0, 0, 1, 1, 255, 0};
        for (int time = 0; time < 60; time++) {
            assertEquals(6, NametagEffectRenderer.visibleLetters(none, time, 6));
            assertEquals(new NametagEffectRenderer.GlyphTransform(0, 0, 0, 1, 1, 255, false),
                    NametagEffectRenderer.glyphTransform(rainbow, none, time, time % 6));
        }

        ClientEmoteState.play(ENTITY, EmoteType.NAMETAG_TYPEWRITER, 0L);
        NametagEffectRenderer.Modifiers typewriter = NametagEffectRenderer.activeModifiers(ENTITY, 0L);
        assertEquals(0, NametagEffectRenderer.visibleLetters(typewriter, 0, 6));
        assertEquals(1, NametagEffectRenderer.visibleLetters(typewriter, 3, 6));
        assertEquals(4, NametagEffectRenderer.visibleLetters(typewriter, 12, 6));
        assertEquals(6, NametagEffectRenderer.visibleLetters(typewriter, 30, 6));
        ClientEmoteState.stop(ENTITY, EmoteType.NAMETAG_TYPEWRITER);

        PARTS.forEach((modifier, named) -> {
            ClientEmoteState.play(ENTITY, modifier, 0L);
            NametagEffectRenderer.Modifiers worn = NametagEffectRenderer.activeModifiers(ENTITY, 0L);
            boolean[] changed = new boolean[7];
            for (int time = 0; time < 60; time++) {
                float[] glyph = parts(NametagEffectRenderer.glyphTransform(rainbow, worn, time, time % 6));
                for (int part = 0; part < 7; part++) {
                    changed[part] |= glyph[part] != plain[part];
                }
            }
            for (int part = 0; part < 7; part++) {
                assertEquals(named.contains(part), changed[part], modifier + " part " + part);
            }
            ClientEmoteState.stop(ENTITY, modifier);
        });
        assertTrue(NametagEffectRenderer.activeModifiers(ENTITY, 0L).equals(none));
    }
}
