/*
 * Draws a centred settings panel for the block outline and turns left clicks and drags on it into
 * preference changes. Panel origin is recomputed from the screen size in rendering, clicking and
 * dragging, and every hit rectangle repeats the offsets used for drawing, so moving a control
 * means changing both places. Each frame reads the current preferences, so a toggle shows up on
 * the next frame. The colour row hands the picker a setter that writes straight to the
 * preferences.
 */
package com.example.emoteselect.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class BlockOutlineSettingsScreen extends Screen {
	/**
	 * Panel size; every control is placed by fixed offsets from the panel's top-left corner.
	 */
	private static final int W = 220;
	private static final int H = 150;

	protected BlockOutlineSettingsScreen() {
		super(Component.literal("Block Outline"));
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		extractTransparentBackground(graphics);
		int x = (this.width - W) / 2;
		int y = (this.height - H) / 2;
		graphics.fillGradient(x, y, x + W, y + H, 0xF0070A12, 0xF0182034);
		graphics.outline(x, y, W, H, 0xFF65C7FF);
		graphics.text(this.font, "Block Outline", x + 14, y + 13, 0xFFFFFFFF);

		boolean enabled = EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.BLOCK_OUTLINE.id());
		button(graphics, x + 14, y + 36, W - 28, enabled ? "Outline: AN" : "Outline: AUS", mouseX, mouseY);
		button(graphics, x + 14, y + 58, W - 28, EmoteSelectPreferences.blockOutlineRainbow()
			? "Rainbow: AN"
			: "Rainbow: AUS", mouseX, mouseY);
		graphics.text(this.font, String.format(Locale.ROOT, "Dicke: %.1f",
			EmoteSelectPreferences.blockOutlineWidth()), x + 14, y + 82, 0xFFFFFFFF);
		slider(graphics, x + 14, y + 96, mouseX, mouseY);

		// Farbvorschau und Button, der den Farbwähler öffnet.
		graphics.fill(x + 14, y + 108, x + 38, y + 126, EmoteSelectPreferences.blockOutlineColor());
		graphics.outline(x + 14, y + 108, 24, 18, 0xFFFFFFFF);
		button(graphics, x + 46, y + 108, W - 60, "Farbe wählen", mouseX, mouseY);
		button(graphics, x + 14, y + 132, W - 28, "Zurücksetzen", mouseX, mouseY);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (event.button() != 0) return super.mouseClicked(event, doubleClick);
		int x = (this.width - W) / 2;
		int y = (this.height - H) / 2;
		if (inside(event.x(), event.y(), x + 14, y + 36, W - 28, 18)) {
			EmoteSelectPreferences.toggleUiWidget(UiWidget.BLOCK_OUTLINE.id());
			return true;
		}
		if (inside(event.x(), event.y(), x + 14, y + 58, W - 28, 18)) {
			EmoteSelectPreferences.toggleBlockOutlineRainbow();
			return true;
		}
		// The 16-pixel band from y+92 to y+108 covers the 5-pixel track at y+96 and the knob's
		// reach from y+93 to y+104, and ends where the colour row begins.
		if (inside(event.x(), event.y(), x + 14, y + 92, W - 28, 16)) {
			setWidth(event.x(), x + 14);
			return true;
		}
		// This rectangle spans the full row width, so a click on the colour swatch opens the
		// picker as well as one on the button.
		if (inside(event.x(), event.y(), x + 14, y + 108, W - 28, 18)) {
			// Farbwähler mit der aktuellen Outline-Farbe öffnen.
			Minecraft.getInstance().gui.setScreen(new ColorPickerScreen(
				this,
				"Outline Farbe",
				EmoteSelectPreferences.blockOutlineColor(),
				EmoteSelectPreferences::setBlockOutlineColor
			));
			return true;
		}
		if (inside(event.x(), event.y(), x + 14, y + 132, W - 28, 18)) {
			EmoteSelectPreferences.resetBlockOutline();
			return true;
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		int x = (this.width - W) / 2;
		int y = (this.height - H) / 2;
		if (inside(event.x(), event.y(), x + 14, y + 92, W - 28, 16)) {
			setWidth(event.x(), x + 14);
			return true;
		}
		return super.mouseDragged(event, dragX, dragY);
	}

	private void slider(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
		int w = W - 28;
		graphics.fill(x, y, x + w, y + 5, 0xFF3B4660);
		// Maps a width of 1 to 8 onto the 192-pixel track: a width of 4.5 gives (3.5 / 7) * 192 =
		// 96, the track's middle.
		int knob = x + Math.round((EmoteSelectPreferences.blockOutlineWidth() - 1.0F) / 7.0F * w);
		graphics.fill(x, y, knob, y + 5, 0xFF65C7FF);
		graphics.fill(knob - 3, y - 3, knob + 4, y + 8, 0xFFFFFFFF);
	}

	private void setWidth(double mouseX, int x) {
		// The fraction is clamped to 0..1 so the width stays within 1..8; a click 48 pixels right
		// of the track start gives 48 / 192 = 0.25 and a width of 2.75.
		float pct = (float) Math.max(0, Math.min(1, (mouseX - x) / (W - 28)));
		EmoteSelectPreferences.setBlockOutlineWidth(1.0F + pct * 7.0F);
	}

	private void button(GuiGraphicsExtractor graphics, int x, int y, int w, String label, int mouseX, int mouseY) {
		boolean h = inside(mouseX, mouseY, x, y, w, 18);
		graphics.fill(x, y, x + w, y + 18, h ? 0xEE263246 : 0xCC171C29);
		graphics.outline(x, y, w, 18, h ? 0xFFFFFFFF : 0xFF65C7FF);
		graphics.centeredText(this.font, label, x + w / 2, y + 5, 0xFFFFFFFF);
	}

	/**
	 * The right and bottom edges are excluded, so a point exactly at x + w is outside.
	 */
	private static boolean inside(double mx, double my, int x, int y, int w, int h) {
		return mx >= x && my >= y && mx < x + w && my < y + h;
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void onClose() {
		// Closing always opens a new UiSettingsScreen instead of returning to whichever screen
		// opened this one.
		Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());
	}
}
