/*
 * Checks nametag styles, as worn from the selection menu, and the per-letter animation modifiers.
 * `PARTS` lists, for each modifier, the glyph transform fields it may change. The modifier test
 * plays one modifier at a time, samples its transform over 60 ticks and letter positions, and
 * requires that exactly those fields differ from the plain transform. `parts` flattens a transform
 * into an array in the same order as the `PARTS` indices.
 */
package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.emoteselect.EmoteType;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import org.junit.jupiter.api.Test;

// Nametag styles and the animation modifiers a player wears.
class NametagEffectRendererTest extends ClientFixture {
    // Glyph transform parts: 0 x, 1 y, 2 rotation, 3 scaleX, 4 scaleY, 5 alpha, 6 glitch
    static final Map<EmoteType, Set<Integer>> PARTS = Map.ofEntries(Map.entry(EmoteType.NAMETAG_SLIDE, Set.of(0)),
            Map.entry(EmoteType.NAMETAG_WAVE, Set.of(1)), Map.entry(EmoteType.NAMETAG_BOUNCE, Set.of(1)),
            Map.entry(EmoteType.NAMETAG_SHAKE, Set.of(0, 1)), Map.entry(EmoteType.NAMETAG_SWING, Set.of(2)),
            Map.entry(EmoteType.NAMETAG_SPIN, Set.of(2)), Map.entry(EmoteType.NAMETAG_PULSE, Set.of(3, 4)),
            Map.entry(EmoteType.NAMETAG_STRETCH, Set.of(4)), Map.entry(EmoteType.NAMETAG_FLIP, Set.of(3)),
            Map.entry(EmoteType.NAMETAG_FADE, Set.of(5)), Map.entry(EmoteType.NAMETAG_BLINK, Set.of(5)),
            Map.entry(EmoteType.NAMETAG_GLITCH, Set.of(6)));

    static float[] parts(NametagEffectRenderer.GlyphTransform t) {
        // The glitch flag becomes 1 or 0 so that a float comparison with the plain value 0 shows
        // when it is on.
        return new float[]{t.x(), t.y(), t.rotation(), t.scaleX(), t.scaleY(), t.alpha(), t.glitch() ? 1 : 0};
    }

    // Worn from the nametag menu (one style at a time), shown on the player's name in its preview
    @Test
    void menuPreview() {
        // A fresh menu is opened for each style; Eis replaces Gold, while Schreibmaschine is worn
        // next to Eis, as the ice-coloured, typewritten preview shows.
        for (String style : List.of("Gold", "Eis", "Schreibmaschine")) {
            mc.gui.setScreen(new EmoteSelectScreen(EmoteSelectScreen.Category.NAMETAG));
            click(ClientTranslations.get("common.search"));
            type(style.toLowerCase());
            click("AUS"); // the one card's badge
        }
        assertNull(ClientEmoteState.getCosmetic(mc.player.getId(), EmoteType.NAMETAG_GOLD, mc.level.getGameTime()));
        while (mc.level.getGameTime() % 35 != 9) {
            mc.tick(); // the typewriter's third letter
        }
        // Text drawn above y 20 in the ice colour is taken as the player's name in the preview; at
        // this point in the 35-tick cycle it shows three letters.
        List<String> preview = mc.renderFrame().texts().stream().filter(text -> text.y() < 20 && text.color() == NametagEffectRenderer.color(EmoteType.NAMETAG_ICE, 0, 0, 1)).map(DrawnText::text).toList();
        assertEquals(List.of("S", "t", "e"), preview);
    }

    @Test
    void stylesAndModifiers() {
        EmoteType rainbow = EmoteType.NAMETAG_RAINBOW;
        // Changing either the second or the third argument alters the rainbow colour.
        assertNotEquals(NametagEffectRenderer.color(rainbow, 0, 0, 6), NametagEffectRenderer.color(rainbow, 0, 3, 6));
        assertNotEquals(NametagEffectRenderer.color(rainbow, 0, 0, 6), NametagEffectRenderer.color(rainbow, 30, 0, 6));

        int entity = mc.player.getId();
        NametagEffectRenderer.Modifiers none = NametagEffectRenderer.activeModifiers(entity, 0L);
        float[] plain = {0, 0, 0, 1, 1, 255, 0};
        // With no modifier worn, all 6 letters are visible and each glyph keeps the identity
        // transform.
        assertEquals(6, NametagEffectRenderer.visibleLetters(none, 3, 6));
        assertEquals(new NametagEffectRenderer.GlyphTransform(0, 0, 0, 1, 1, 255, false), NametagEffectRenderer.glyphTransform(rainbow, none, 3, 2));

        // The check goes both ways: each named field must change at some sample, and every other
        // field must never change.
        PARTS.forEach((modifier, named) -> {
            ClientEmoteState.play(entity, modifier, 0L);
            NametagEffectRenderer.Modifiers worn = NametagEffectRenderer.activeModifiers(entity, 0L);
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
            // Stopping the modifier matters because `Map.ofEntries` gives no fixed order, and a
            // modifier left on would spoil the next one's check.
            ClientEmoteState.stop(entity, modifier);
        });
    }
}
