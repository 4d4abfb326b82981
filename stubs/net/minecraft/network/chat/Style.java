// Stand-in for Minecraft's Style: colour and click event of a text.
package net.minecraft.network.chat;

public record Style(Integer color, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, null);

    public Style withColor(int color) {
        return new Style(color, this.clickEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(this.color, clickEvent);
    }
}
