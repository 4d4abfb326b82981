/*
 * Draws the countdown timer widget each frame while it is enabled, and stops the timer once its
 * end time has passed.
 */
package com.example.emoteselect.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class ModTimerRenderer {
    private ModTimerRenderer() {
    }

    public static void render(GuiGraphicsExtractor graphics, Minecraft client) {
        if (!EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.TIMER.id())) {
            return;
        }
        long left = EmoteSelectPreferences.timerEndMillis() - System.currentTimeMillis();
        // At or after the end time, the timer is stopped and nothing is drawn for this frame.
        if (left <= 0L) {
            EmoteSelectPreferences.stopTimer();
            return;
        }
        // Rounds up, so 1500 ms left shows as 2 s, and 00:00 never appears while time remains.
        long seconds = (left + 999L) / 1000L;
        String text = ClientTranslations.get("hud.timer", String.format(Locale.ROOT, "%02d:%02d", seconds / 60L, seconds % 60L));
        UiOverlayRenderer.renderTextWidget(graphics, client, UiWidget.TIMER,
                EmoteSelectPreferences.uiWidgetPosition(UiWidget.TIMER.id()), 0, text);
    }
}
