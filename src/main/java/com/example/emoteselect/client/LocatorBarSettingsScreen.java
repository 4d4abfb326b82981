/*
 * Shows the locator bar settings panel with four buttons: cycle the display mode, toggle the bar,
 * open the drag-to-position screen, and reset to the standard position. Each click writes a
 * preference, which the next frame's labels read back. Closing leads back to the UI settings
 * screen.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class LocatorBarSettingsScreen extends Screen {
	protected LocatorBarSettingsScreen() {
		super(Component.literal("Locatorbar"));
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		this.extractTransparentBackground(graphics);
		// The 230 by 178 panel is centred with no minimum top offset, and mouseClicked recomputes
		// the same origin.
		int x = (this.width - 230) / 2;
		int y = (this.height - 178) / 2;
		graphics.fill(x + 4, y + 5, x + 234, y + 183, 0x88000000);
		graphics.fillGradient(x, y, x + 230, y + 178, 0xF0070A12, 0xF0182034);
		graphics.outline(x, y, 230, 178, 0xFF65C7FF);
		graphics.text(this.font, "Locatorbar", x + 16, y + 14, 0xFFFFFFFF);
		graphics.text(this.font, "Oben am Bildschirm", x + 16, y + 30, 0xFF9AA8C7);

		drawButton(graphics, x + 16, y + 54, 198, "Anzeige: " + EmoteSelectPreferences.locatorBarMode().label(), mouseX, mouseY);
		drawButton(graphics, x + 16, y + 80, 198, EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.LOCATOR_BAR.id()) ? "Locatorbar: AN" : "Locatorbar: AUS", mouseX, mouseY);
		drawButton(graphics, x + 16, y + 106, 198, "Pos frei", mouseX, mouseY);
		drawButton(graphics, x + 16, y + 132, 198, "Standard: Oben", mouseX, mouseY);
		graphics.text(this.font, "Spielerkoepfe und Waypoint-Entfernung", x + 16, y + 160, 0xFF9AA8C7);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
		if (event.button() == 0) {
			int x = (this.width - 230) / 2;
			int y = (this.height - 178) / 2;
			// The hit areas repeat the drawn buttons: rows 26 pixels apart from y+54, each 198 by
			// 18.
			if (inside(event.x(), event.y(), x + 16, y + 54, 198, 18)) {
				EmoteSelectPreferences.cycleLocatorBarMode();
				return true;
			} else if (inside(event.x(), event.y(), x + 16, y + 80, 198, 18)) {
				EmoteSelectPreferences.toggleUiWidget(UiWidget.LOCATOR_BAR.id());
				return true;
			} else if (inside(event.x(), event.y(), x + 16, y + 106, 198, 18)) {
				Minecraft.getInstance().gui.setScreen(new LocatorBarPositionScreen());
				return true;
			} else if (inside(event.x(), event.y(), x + 16, y + 132, 198, 18)) {
				// Clearing the layout makes the renderer fall back to centred at y 5, and makes
				// the position screen re-centre the next time it opens.
				EmoteSelectPreferences.clearHudLayout(UiWidget.LOCATOR_BAR.id());
				return true;
			}
		}
		return super.mouseClicked(event, repeated);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void onClose() {
		// Opens the UI settings screen in place of the game whenever this screen is closed.
		Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());
	}

	private void drawButton(GuiGraphicsExtractor g, int x, int y, int w, String text, int mx, int my) {
		boolean h = inside(mx, my, x, y, w, 18);
		g.fill(x, y, x + w, y + 18, h ? 0xEE263246 : 0xCC171C29);
		g.outline(x, y, w, 18, h ? 0xFFFFFFFF : 0xFF65C7FF);
		g.centeredText(this.font, text, x + w / 2, y + 5, 0xFFFFFFFF);
	}

	private static boolean inside(double mx, double my, int x, int y, int w, int h) {
		return mx >= x && my >= y && mx < x + w && my < y + h;
	}
}
