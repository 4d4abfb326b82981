/*
 * Shows a centred settings panel for one HUD widget, with five stacked buttons for on/off, colour,
 * background, free positioning and standard position. Rendering and click handling each recompute
 * the same panel origin and button offsets, so drawn buttons and their hit areas stay aligned only
 * while both agree. Most clicks change EmoteSelectPreferences directly, and the next frame redraws
 * the labels from it. The colour, free-position and timer-duration actions open other screens
 * instead. Escape or E returns to the UI settings screen.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class HudWidgetSettingsScreen extends Screen {
	private static final int WIDTH = 238;
	private static final int HEIGHT = 202;
	/**
	 * Shared by drawing and hit testing, so changing them resizes both the visible buttons and
	 * their click areas.
	 */
	private static final int BUTTON_WIDTH = 190;
	private static final int BUTTON_HEIGHT = 22;

	private final UiWidget widget;

	protected HudWidgetSettingsScreen(UiWidget widget) {
		super(Component.literal(widget.label()));
		this.widget = widget;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		this.extractTransparentBackground(graphics);
		MenuTheme theme = EmoteSelectPreferences.menuTheme();
		int x = (this.width - WIDTH) / 2;
		// The top edge stays at least 8 pixels down, so on a screen shorter than the panel it runs
		// off the bottom rather than the top.
		int y = Math.max(8, (this.height - HEIGHT) / 2);
		graphics.fill(x + 5, y + 6, x + WIDTH + 5, y + HEIGHT + 6, 0x99000000);
		graphics.fillGradient(x, y, x + WIDTH, y + HEIGHT, theme.panelTop(), theme.panelBottom());
		graphics.outline(x, y, WIDTH, HEIGHT, theme.accent());
		graphics.fill(x, y, x + WIDTH, y + 42, 0xEE1A2438);
		graphics.fill(x, y + 40, x + WIDTH, y + 42, 0xFF65C7FF);
		graphics.fill(x + 12, y + 10, x + 17, y + 32, 0xFFFFD166);
		// The title goes through drawText so the menu-font preference applies, and it is cut to
		// 184 pixels to fit beside the marker bar.
		drawText(graphics, trim(widget.label(), 184), x + 26, y + 10, 0xFFFFFFFF);

		// Buttons sit 28 pixels apart, starting 54 below the panel top, and mouseClicked tests the
		// same offsets: 54, 82, 110, 138 and 166.
		drawButton(graphics, x + 24, y + 54, "Status: " + (EmoteSelectPreferences.isUiWidgetEnabled(widget.id()) ? "AN" : "AUS"), mouseX, mouseY, theme);
		drawButton(graphics, x + 24, y + 82, "Farbe w\u00e4hlen", mouseX, mouseY, theme);
		drawButton(graphics, x + 24, y + 110, "Hintergrund: " + (EmoteSelectPreferences.hudTransparent(widget.id()) ? "Durchsichtig" : "Fest"), mouseX, mouseY, theme);
		drawButton(graphics, x + 24, y + 138, "Pos frei", mouseX, mouseY, theme);
		drawButton(graphics, x + 24, y + 166, "Standard: " + standardPositionLabel(), mouseX, mouseY, theme);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
		if (event.button() != 0) {
			return super.mouseClicked(event, repeated);
		}
		// Here x already includes the 24-pixel button inset, whereas rendering adds it per button.
		int x = (this.width - WIDTH) / 2 + 24;
		int y = Math.max(8, (this.height - HEIGHT) / 2);
		if (inside(event.x(), event.y(), x, y + 54, BUTTON_WIDTH, BUTTON_HEIGHT)) {
			// For the timer widget the first button starts or stops a timer rather than toggling
			// visibility. An end time still in the future counts as running and is stopped;
			// otherwise the duration screen opens.
			if (widget == UiWidget.TIMER) {
				if (EmoteSelectPreferences.timerEndMillis() > System.currentTimeMillis()) {
					EmoteSelectPreferences.stopTimer();
				} else {
					Minecraft.getInstance().gui.setScreen(new TimerDurationScreen());
				}
			} else {
				EmoteSelectPreferences.toggleUiWidget(widget.id());
			}
			return true;
		}
		if (inside(event.x(), event.y(), x, y + 82, BUTTON_WIDTH, BUTTON_HEIGHT)) {
			// The picker gets this screen as its parent, the widget's current colour, and a
			// callback that stores the chosen colour under this widget's id.
			Minecraft.getInstance().gui.setScreen(new ColorPickerScreen(this, widget.label() + " Farbe",
					EmoteSelectPreferences.hudColor(widget.id()), color -> EmoteSelectPreferences.setHudColor(widget.id(), color)));
			return true;
		}
		if (inside(event.x(), event.y(), x, y + 110, BUTTON_WIDTH, BUTTON_HEIGHT)) {
			EmoteSelectPreferences.toggleHudTransparent(widget.id());
			return true;
		}
		if (inside(event.x(), event.y(), x, y + 138, BUTTON_WIDTH, BUTTON_HEIGHT)) {
			Minecraft.getInstance().gui.setScreen(new HudWidgetPositionScreen(widget));
			return true;
		}
		if (inside(event.x(), event.y(), x, y + 166, BUTTON_WIDTH, BUTTON_HEIGHT)) {
			// Keystrokes keeps its own layout, so its standard button resets it to x 12, y 82,
			// scale 1.0 instead of cycling preset positions. standardPositionLabel shows a fixed
			// label for it to match.
			if (widget == UiWidget.KEYSTROKES) {
				EmoteSelectPreferences.setKeystrokesLayout(12, 82, 1.0F);
			} else {
				EmoteSelectPreferences.cycleUiWidgetPosition(widget.id());
			}
			return true;
		}
		return super.mouseClicked(event, repeated);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (event.key() == GLFW.GLFW_KEY_ESCAPE || event.key() == GLFW.GLFW_KEY_E) {
			Minecraft.getInstance().gui.setScreen(new UiSettingsScreen());
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	private void drawButton(GuiGraphicsExtractor graphics, int x, int y, String label, int mouseX, int mouseY, MenuTheme theme) {
		boolean hovered = inside(mouseX, mouseY, x, y, BUTTON_WIDTH, BUTTON_HEIGHT);
		graphics.fill(x + 2, y + 3, x + BUTTON_WIDTH + 2, y + BUTTON_HEIGHT + 3, 0x66000000);
		graphics.fill(x, y, x + BUTTON_WIDTH, y + BUTTON_HEIGHT, hovered ? 0xEE263246 : 0xDD171C29);
		graphics.outline(x, y, BUTTON_WIDTH, BUTTON_HEIGHT, hovered ? theme.text() : theme.accent());
		// Labels are limited to 178 pixels, which leaves 6 pixels on each side of the 190-wide
		// button.
		graphics.centeredText(this.font, trim(label, 178), x + BUTTON_WIDTH / 2, y + 7, 0xFFFFFFFF);
	}

	private void drawText(GuiGraphicsExtractor graphics, String text, int x, int y, int color) {
		switch (EmoteSelectPreferences.menuFont()) {
			case SHADOW -> graphics.text(this.font, text, x, y, color, true);
			case BOLD -> {
				// Fake bold by drawing the text twice, one pixel apart
				graphics.text(this.font, text, x, y, color);
				graphics.text(this.font, text, x + 1, y, color);
			}
			default -> graphics.text(this.font, text, x, y, color);
		}
	}

	/**
	 * Returns text unchanged when it fits. Otherwise it cuts the text to maxWidth minus the
	 * ellipsis width and appends "...", so the result stays within maxWidth.
	 */
	private String trim(String text, int maxWidth) {
		if (this.font.width(text) <= maxWidth) {
			return text;
		}
		return this.font.plainSubstrByWidth(text, maxWidth - this.font.width("...")) + "...";
	}

	private String standardPositionLabel() {
		return widget == UiWidget.KEYSTROKES ? "Links oben" : EmoteSelectPreferences.uiWidgetPosition(widget.id()).label();
	}

	/**
	 * Left and top edges are inclusive and right and bottom edges exclusive, so the hit area is
	 * exactly width by height pixels.
	 */
	private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
		return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
	}
}
