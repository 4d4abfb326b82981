/*
 * Draws the keystrokes overlay when enabled: a WASD cross, two mouse buttons with a CPS readout
 * under the left one, and a jump bar, each lit while its key mapping is held. The layout is worked
 * out in unscaled units on a 22 px grid with 2 px gaps, then moved to the saved position and
 * scaled by the saved factor inside one pushed matrix.
 */
package com.example.emoteselect.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class KeystrokesRenderer {
    private static final int KEY = 22;
    private static final int GAP = 2;

    private KeystrokesRenderer() {
    }

    public static void render(GuiGraphicsExtractor graphics, Minecraft client) {
        if (!EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.KEYSTROKES.id())) {
            return;
        }
        float scale = EmoteSelectPreferences.keystrokesScale();
        int row = KEY + GAP;
        // The two mouse keys plus one gap fill the width of three keys: (66 + 2) / 2 = 34 each,
        // and 34 + 2 + 34 = 70 = 3 * 22 + 2 * 2.
        int mouseWidth = (3 * KEY + GAP) / 2;
        // Push and pop are paired so the translation and scale do not carry over into later HUD
        // drawing.
        graphics.pose().pushMatrix();
        graphics.pose().translate(EmoteSelectPreferences.keystrokesX(), EmoteSelectPreferences.keystrokesY());
        graphics.pose().scale(scale, scale);
        key(graphics, client, client.options.keyUp, "W", null, row, 0, KEY, KEY);
        key(graphics, client, client.options.keyLeft, "A", null, 0, row, KEY, KEY);
        key(graphics, client, client.options.keyDown, "S", null, row, row, KEY, KEY);
        key(graphics, client, client.options.keyRight, "D", null, 2 * row, row, KEY, KEY);
        // Only the left mouse key gets a second line, showing the current CpsCounter value.
        key(graphics, client, client.options.keyAttack, "LMB", CpsCounter.cps() + " CPS", 0, 2 * row, mouseWidth, KEY);
        key(graphics, client, client.options.keyUse, "RMB", null, mouseWidth + GAP, 2 * row, mouseWidth, KEY);
        // The jump bar spans the full 70 px row but is only 14 px high.
        key(graphics, client, client.options.keyJump, "Leertaste", null, 0, 3 * row, 3 * KEY + 2 * GAP, 14);
        graphics.pose().popMatrix();
    }

    private static void key(GuiGraphicsExtractor graphics, Minecraft client, KeyMapping mapping, String label, String detail,
                            int x, int y, int width, int height) {
        boolean pressed = mapping.isDown();
        String id = UiWidget.KEYSTROKES.id();
        // A pressed key is inverted to a near-white fill with dark text; otherwise the
        // transparency and colour settings of the keystrokes widget decide.
        int background = pressed ? 0xEEFFFFFF : EmoteSelectPreferences.hudTransparent(id) ? 0x66000000 : 0xDD05070D;
        int color = pressed ? 0xFF05070D : EmoteSelectPreferences.hudColor(id);
        graphics.fill(x, y, x + width, y + height, background);
        // A lone label is centred vertically, (22 - 8) / 2 = 7 px down; with a detail line, the
        // label moves to +3 and the detail sits at +12.
        int textY = detail == null ? y + (height - 8) / 2 : y + 3;
        graphics.text(client.font, label, x + (width - client.font.width(label)) / 2, textY, color, false);
        if (detail != null) {
            graphics.text(client.font, detail, x + (width - client.font.width(detail)) / 2, y + 12, color, false);
        }
    }
}
