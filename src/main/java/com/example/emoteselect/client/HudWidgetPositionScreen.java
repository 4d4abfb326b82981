/*
 * Lets the user move and resize one HUD widget by dragging it and scrolling over it, starting from
 * the saved layout; keystrokes use their own layout keys in preferences. Every drag step and
 * scroll writes the layout at once through save, so the real HUD and this preview stay in step. E,
 * Escape or closing saves once more and returns to HudWidgetSettingsScreen. The preview box size
 * comes from width() and height(), which depend on the current text and scale, so hit testing and
 * clamping follow both.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class HudWidgetPositionScreen extends Screen {
	private final UiWidget widget;
	/**
	 * Selects the keystrokes getters and setters in preferences instead of the per-id HUD layout
	 * ones.
	 */
	private final boolean keystrokes;
	private int x;
	private int y;
	/**
	 * Scale for both the preview and the saved layout; scrolling keeps it between 0.6 and 2.4.
	 */
	private float scale;
	/**
	 * Set by a press inside the outlined box and cleared by any release.
	 */
	private boolean dragging;
	/**
	 * Cursor offset from the box's top-left corner at press time, so the widget moves with the
	 * cursor instead of jumping to it.
	 */
	private double dragOffsetX;
	private double dragOffsetY;
	/**
	 * Set by saveAndClose before switching screens; onClose then skips a second save and switch.
	 */
	private boolean closing;

	public HudWidgetPositionScreen(UiWidget widget) {
		super(Component.literal(widget.label() + " Position"));
		this.widget = widget;
		this.keystrokes = widget == UiWidget.KEYSTROKES;
		// hudX and hudY are given 6 as the value to use without a saved layout.
		this.x = keystrokes ? EmoteSelectPreferences.keystrokesX() : EmoteSelectPreferences.hudX(widget.id(), 6);
		this.y = keystrokes ? EmoteSelectPreferences.keystrokesY() : EmoteSelectPreferences.hudY(widget.id(), 6);
		this.scale = keystrokes ? EmoteSelectPreferences.keystrokesScale() : EmoteSelectPreferences.hudScale(widget.id());
	}

	@Override
	protected void init() {
		// Without a saved layout the preview starts where the widget's standard position draws it
		if (!keystrokes && !EmoteSelectPreferences.hasHudLayout(widget.id())) {
			// This runs in init because the screen's width and height are known only here. For
			// RIGHT_BOTTOM on a 480x270 GUI with a 60x13 box, x = 480 - 60 - 6 = 414 and y = 270 -
			// 13 - 6 = 251.
			UiPosition position = EmoteSelectPreferences.uiWidgetPosition(widget.id());
			this.x = position == UiPosition.RIGHT_TOP || position == UiPosition.RIGHT_BOTTOM ? this.width - width() - 6 : 6;
			this.y = position == UiPosition.LEFT_BOTTOM || position == UiPosition.RIGHT_BOTTOM ? this.height - height() - 6 : 6;
		}
		if (widget == UiWidget.POTIONS) {
			// The potion tiles are drawn where the saved layout puts them, so it follows every move
			save();
		}
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		Minecraft client = Minecraft.getInstance();
		if (widget == UiWidget.POTIONS) {
			UiOverlayRenderer.renderPotionsForPositioning(graphics, client);
		} else {
			UiOverlayRenderer.renderTextBox(graphics, client, widget, text(), this.x, this.y, this.scale);
		}
		// The outline sits 4 px outside the box, the same margin mouseClicked accepts.
		graphics.outline(this.x - 4, this.y - 4, width() + 8, height() + 8, 0xFFFFFFFF);
		String hint = "Ziehen = verschieben | Mausrad = Groesse | E = fertig";
		int boxWidth = client.font.width(hint) + 12;
		// The hint is centred horizontally, 26 px above the bottom edge.
		int boxX = (graphics.guiWidth() - boxWidth) / 2;
		int boxY = graphics.guiHeight() - 26;
		graphics.fill(boxX, boxY, boxX + boxWidth, boxY + 16, 0xCC080C14);
		graphics.outline(boxX, boxY, boxWidth, 16, 0xAA65C7FF);
		graphics.text(client.font, hint, boxX + 6, boxY + 5, 0xFFFFFFFF);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
		// Clicks on the 4 px margin around the box also start a drag.
		if (event.button() == 0 && event.x() >= this.x - 4 && event.y() >= this.y - 4
				&& event.x() < this.x + width() + 4 && event.y() < this.y + height() + 4) {
			this.dragging = true;
			this.dragOffsetX = event.x() - this.x;
			this.dragOffsetY = event.y() - this.y;
			return true;
		}
		return super.mouseClicked(event, repeated);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		if (this.dragging) {
			// Keeps the box fully on screen; if it is wider than the screen, clamp pins it to 0.
			this.x = clamp((int) Math.round(event.x() - this.dragOffsetX), 0, this.width - width());
			this.y = clamp((int) Math.round(event.y() - this.dragOffsetY), 0, this.height - height());
			save();
			return true;
		}
		return super.mouseDragged(event, dragX, dragY);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		this.dragging = false;
		return super.mouseReleased(event);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		// Each scroll step changes the scale by 0.1 within 0.6 to 2.4; for example, 2.35 plus one
		// step becomes 2.4. The cursor position is not checked.
		this.scale = Math.max(0.60F, Math.min(2.40F, this.scale + (float) scrollY * 0.10F));
		save();
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (event.key() == GLFW.GLFW_KEY_E || event.key() == GLFW.GLFW_KEY_ESCAPE) {
			saveAndClose();
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public void onClose() {
		if (!this.closing) {
			saveAndClose();
		}
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	private void saveAndClose() {
		this.closing = true;
		save();
		// Always returns to this widget's settings screen, whichever screen opened this one.
		Minecraft.getInstance().gui.setScreen(new HudWidgetSettingsScreen(widget));
	}

	private void save() {
		if (keystrokes) {
			EmoteSelectPreferences.setKeystrokesLayout(this.x, this.y, this.scale);
		} else {
			EmoteSelectPreferences.setHudLayout(widget.id(), this.x, this.y, this.scale);
		}
	}

	private String text() {
		if (keystrokes) {
			return "W A S D";
		}
		Minecraft client = Minecraft.getInstance();
		// Without a player no live line is computed, and the widget's label is shown instead.
		String line = client.player == null ? "" : UiOverlayRenderer.line(client, widget);
		return line.isEmpty() ? widget.label() : line;
	}

	private int width() {
		// Potions use a fixed, unscaled 25x25 box. Other widgets use text width plus 8 px padding,
		// times scale; 40 px of text at scale 1.5 gives round(48 * 1.5) = 72.
		return widget == UiWidget.POTIONS ? 25 : Math.round((this.font.width(text()) + 8) * this.scale);
	}

	private int height() {
		// One text line is 13 px before scaling; at scale 0.6 that is 7.8, rounded to 8.
		return widget == UiWidget.POTIONS ? 25 : Math.round(13.0F * this.scale);
	}

	// If max is below min, min wins
	private static int clamp(int value, int min, int max) {
		// For example, clamp(500, 0, -20): the inner max gives 0, min(0, 500) is 0, and the result
		// is 0.
		return Math.max(min, Math.min(Math.max(min, max), value));
	}
}
