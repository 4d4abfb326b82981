/*
 * Shows one popup in the top-right corner for the latest chat message. show stores the sender,
 * message, optional screenshot name and current game time in static fields, and render, called
 * each frame, draws the popup until 100 ticks have passed. A later show replaces the earlier
 * popup. A null sender means nothing is shown, and render sets it to null once the popup expires
 * or no level is loaded.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class ChatPopup {
    private static final long SHOW_TICKS = 100L;
    private static final int WIDTH = 180;
    /**
     * State shared between show and render; a null sender doubles as the hidden flag.
     */
    private static String sender;
    private static String message;
    private static String screenshotName;
    private static long shownAt;

    private ChatPopup() {
    }

    public static void show(String sender, String message, String screenshotName) {
        ChatPopup.sender = sender;
        ChatPopup.message = message;
        ChatPopup.screenshotName = screenshotName;
        Minecraft client = Minecraft.getInstance();
        // Without a level the start time is 0, and render later compares it against whichever
        // level is loaded.
        shownAt = client.level == null ? 0L : client.level.getGameTime();
    }

    public static void render(GuiGraphicsExtractor graphics, Minecraft client) {
        if (sender == null) {
            return;
        }
        // Shown for 5 seconds of game time; a new level starts its own clock
        long age = client.level == null ? -1L : client.level.getGameTime() - shownAt;
        // A negative age covers both a missing level and a clock that is behind shownAt; either
        // case hides the popup at once instead of waiting.
        if (age < 0L || age >= SHOW_TICKS) {
            sender = null;
            return;
        }
        boolean screenshot = screenshotName != null && !screenshotName.isEmpty();
        // The screenshot name adds one 11 px line below the message.
        int height = screenshot ? 44 : 33;
        int x = graphics.guiWidth() - WIDTH - 6;
        int y = 6;
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        graphics.fill(x + 2, y + 3, x + WIDTH + 2, y + height + 3, 0x77000000);
        graphics.fillGradient(x, y, x + WIDTH, y + height, theme.panelTop(), theme.panelBottom());
        graphics.outline(x, y, WIDTH, height, theme.accent());
        graphics.text(client.font, trim(client, ClientTranslations.get("hud.chat_from", sender)), x + 6, y + 6, 0xFFFFD166);
        if (message != null && !message.isEmpty()) {
            graphics.text(client.font, trim(client, message), x + 6, y + 19, theme.text());
        }
        if (screenshot) {
            graphics.text(client.font, trim(client, ClientTranslations.get("hud.chat_screenshot", screenshotName)), x + 6, y + 30, 0xFF9AA8C7);
        }
    }

    /**
     * Fits the text into the 168 px inner width (180 minus 6 px padding on each side), cutting it
     * short enough that the appended "..." still fits.
     */
    private static String trim(Minecraft client, String text) {
        if (client.font.width(text) <= WIDTH - 12) {
            return text;
        }
        return client.font.plainSubstrByWidth(text, WIDTH - 12 - client.font.width("...")) + "...";
    }
}
