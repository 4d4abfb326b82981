// Stand-in for Minecraft's Font: every character is 6 px wide (the real font's average).
package net.minecraft.client.gui;

public class Font {
    static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / CHAR_WIDTH)));
    }
}
