// Stand-in for Minecraft's Gui: the open screen and the HUD.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public final Hud hud = new Hud();
    private Screen screen;

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(GuiGraphicsExtractor.WIDTH, GuiGraphicsExtractor.HEIGHT);
        }
    }

    public Screen screen() {
        return this.screen;
    }
}
