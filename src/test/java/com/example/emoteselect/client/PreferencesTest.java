/*
 * Checks the preference rules with no fixture: each test makes a new `LocalPlayer` in a fresh
 * `ClientLevel` the client's current player, and the preferences follow that player. Per-player
 * data lives in `.emoteselect/players/<uuid>.json` under `user.home`. Shared data is kept in
 * `config/emoteselect-global.json` and old data in `config/emoteselect-client.json` under the game
 * directory. The tests cover migration from the legacy file, exclusive cosmetics, value clamping,
 * position and theme cycles, and resource-pack ids that hold for every player.
 */
package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.emoteselect.EmoteType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// The preference rules the client rests on, each with a fresh player (own per-player file).
class PreferencesTest {
    /**
     * `Minecraft.getInstance()` is shared by all tests, so the player set by one test must be
     * cleared after it.
     */
    final Minecraft mc = Minecraft.getInstance();

    @AfterEach
    void leave() {
        mc.player = null;
    }

    /**
     * Switching `mc.player` is what selects whose preference file is read and written, as the
     * Alice and Bob steps show.
     */
    LocalPlayer play(String name) {
        mc.player = new LocalPlayer(new ClientLevel(Level.OVERWORLD), name);
        return mc.player;
    }

    Path config(String file) {
        return mc.gameDirectory.toPath().resolve("config").resolve(file);
    }

    @Test
    void perPlayerFileAndTakeOverOfTheLegacyFile() throws IOException {
        Path legacy = config("emoteselect-client.json");
        Files.createDirectories(legacy.getParent());
        Files.writeString(legacy, "{\"favorites\": [\"t_pose\"]}");
        try {
            LocalPlayer alice = play("Alice");
            // Alice's first session takes the favourite over from the legacy file and creates her
            // own file named after her UUID.
            assertTrue(EmoteSelectPreferences.isFavorite(EmoteType.T_POSE), "taken over from the legacy file");
            Path own = Path.of(System.getProperty("user.home"), ".emoteselect", "players", alice.getUUID() + ".json");
            assertTrue(Files.isRegularFile(own));
            EmoteSelectPreferences.toggleFavorite(EmoteType.HANDY);

            play("Bob");
            // Bob gets `T_POSE` too, so the legacy file is taken over for every new player, while
            // favourites added later stay per player.
            assertTrue(EmoteSelectPreferences.isFavorite(EmoteType.T_POSE));
            assertFalse(EmoteSelectPreferences.isFavorite(EmoteType.HANDY), "Alice's favourite is hers");

            play("Alice");
            assertTrue(EmoteSelectPreferences.isFavorite(EmoteType.HANDY), "read back from Alice's file, the same name the same account");
        } finally {
            // The legacy file is deleted even on failure, so that later tests do not take it over.
            Files.delete(legacy);
        }
    }

    @Test
    void wingAndNametagStyleExclusivity() {
        play("Carol");
        EmoteSelectPreferences.setCosmeticEnabled(EmoteType.LAVA_WINGS, true);
        EmoteSelectPreferences.setCosmeticEnabled(EmoteType.ENGEL_FLUEGEL, true);
        EmoteSelectPreferences.setCosmeticEnabled(EmoteType.NAMETAG_RAINBOW, true);
        EmoteSelectPreferences.setCosmeticEnabled(EmoteType.NAMETAG_WAVE, true);
        EmoteSelectPreferences.setCosmeticEnabled(EmoteType.NAMETAG_GOLD, true);
        EmoteSelectPreferences.setCosmeticEnabled(EmoteType.BEE_PET, true);
        EmoteSelectPreferences.setCosmeticEnabled(EmoteType.T_POSE, true);
        // Wings and nametag styles hold one at a time: ENGEL_FLUEGEL replaces LAVA_WINGS and
        // NAMETAG_GOLD replaces NAMETAG_RAINBOW, while the modifier NAMETAG_WAVE and BEE_PET stay
        // and T_POSE is not taken as a cosmetic.
        assertEquals(Set.of(EmoteType.ENGEL_FLUEGEL, EmoteType.NAMETAG_WAVE, EmoteType.NAMETAG_GOLD, EmoteType.BEE_PET),
                EmoteSelectPreferences.enabledCosmetics());
        EmoteSelectPreferences.setCosmeticEnabled(EmoteType.BEE_PET, false);
        assertFalse(EmoteSelectPreferences.enabledCosmetics().contains(EmoteType.BEE_PET));
    }

    @Test
    void clampedScalesAndWidths() {
        play("Dave");
        EmoteSelectPreferences.setParticleScale(10.0F);
        EmoteSelectPreferences.setArrowTrailScale(0.1F);
        EmoteSelectPreferences.setBlockOutlineWidth(20.0F);
        EmoteSelectPreferences.setHudLayout("fps", -5, 40, 9.0F);
        EmoteSelectPreferences.setKeystrokesLayout(10, -3, 0.1F);
        // Out-of-range values are clamped: particle scale 10 becomes 3.0, trail scale 0.1 becomes
        // 0.5, width 20 becomes 8.0, HUD x -5 becomes 0, scale 9 becomes 2.4, keystrokes y -3
        // becomes 0 and scale 0.1 becomes 0.6.
        assertEquals(3.0F, EmoteSelectPreferences.particleScale());
        assertEquals(0.5F, EmoteSelectPreferences.arrowTrailScale());
        assertEquals(8.0F, EmoteSelectPreferences.blockOutlineWidth());
        assertEquals(0, EmoteSelectPreferences.hudX("fps", 99));
        assertEquals(2.4F, EmoteSelectPreferences.hudScale("fps"));
        assertEquals(0, EmoteSelectPreferences.keystrokesY());
        assertEquals(0.6F, EmoteSelectPreferences.keystrokesScale());
    }

    @Test
    void positionAndThemeCycles() {
        play("Erin");
        EmoteSelectPreferences.setHudLayout("coords", 10, 10, 1.0F);
        EmoteSelectPreferences.cycleUiWidgetPosition("coords");
        // The first step after a dragged layout lands on RIGHT_TOP, and three more steps reach
        // LEFT_TOP.
        assertEquals(UiPosition.RIGHT_TOP, EmoteSelectPreferences.uiWidgetPosition("coords"));
        assertFalse(EmoteSelectPreferences.hasHudLayout("coords"), "a position cycle drops the dragged layout");
        for (int i = 0; i < 3; i++) {
            EmoteSelectPreferences.cycleUiWidgetPosition("coords");
        }
        assertEquals(UiPosition.LEFT_TOP, EmoteSelectPreferences.uiWidgetPosition("coords"));

        EmoteSelectPreferences.cycleMenuTheme();
        assertEquals(MenuTheme.OCEAN, EmoteSelectPreferences.menuTheme());
        // Counting the step before the loop, this makes `values().length` steps in all, one full
        // cycle from OCEAN's predecessor back to DARK.
        for (int i = 1; i < MenuTheme.values().length; i++) {
            EmoteSelectPreferences.cycleMenuTheme();
        }
        assertEquals(MenuTheme.DARK, EmoteSelectPreferences.menuTheme());
        EmoteSelectPreferences.cycleMenuFont();
        assertEquals(MenuFont.SHADOW, EmoteSelectPreferences.menuFont());
    }

    @Test
    void builtinPackIdsKeptInTheGlobalFile() throws IOException {
        play("Frank");
        String pack = UiWidget.KUPFERTOOL_OXIDIERUNG.id();
        EmoteSelectPreferences.toggleUiWidget(pack);
        try {
            assertTrue(EmoteSelectPreferences.isUiWidgetEnabled(pack));
            // Built-in pack ids are written to the global file, not the player's own, so they hold
            // for everyone.
            assertTrue(Files.readString(config("emoteselect-global.json")).contains(pack));
            play("Gina");
            assertTrue(EmoteSelectPreferences.isUiWidgetEnabled(pack), "for every player");
        } finally {
            // Switched back off even on failure, so the global file does not carry it into other
            // tests.
            EmoteSelectPreferences.toggleUiWidget(pack);
        }
        assertFalse(EmoteSelectPreferences.isUiWidgetEnabled(pack));

        // An older per-player file lists a pack among the widgets: taken over once, then switched off for good
        LocalPlayer hanna = play("Hanna");
        String recovered = UiWidget.RECOVERED_RESOURCEPACK.id();
        Path own = Path.of(System.getProperty("user.home"), ".emoteselect", "players", hanna.getUUID() + ".json");
        Files.createDirectories(own.getParent());
        Files.writeString(own, "{\"uiWidgets\": [\"" + recovered + "\", \"fps\"]}");
        // Switching to Ida and back makes Hanna's hand-written file be read afresh; Ida's own
        // settings are not touched by it.
        play("Ida");
        assertFalse(EmoteSelectPreferences.isUiWidgetEnabled("fps"));
        play("Hanna");
        assertTrue(EmoteSelectPreferences.isUiWidgetEnabled("fps"));
        assertTrue(EmoteSelectPreferences.isUiWidgetEnabled(recovered));
        EmoteSelectPreferences.toggleUiWidget(recovered);
        play("Ida");
        assertFalse(EmoteSelectPreferences.isUiWidgetEnabled("fps"));
        play("Hanna");
        assertTrue(EmoteSelectPreferences.isUiWidgetEnabled("fps"));
        // After Hanna switches the recovered pack off, reloading her file keeps it off, though her
        // file listed it, while her other widgets such as "fps" stay.
        assertFalse(EmoteSelectPreferences.isUiWidgetEnabled(recovered), "the switched-off pack is not taken over again");
    }
}
