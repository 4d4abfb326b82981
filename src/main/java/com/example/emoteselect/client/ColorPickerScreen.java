/*
 * Modal HSB colour picker. It converts the starting colour to hue, saturation and brightness,
 * draws a saturation/brightness field for the current hue next to a hue strip, and updates the
 * values while the left button clicks or drags inside either area. The apply button passes the
 * opaque result to onPick and returns to the parent screen; cancel and onClose return without
 * calling it. Drawing and hit-testing each recompute the same centred layout from the screen size,
 * so their coordinates must stay in step.
 */
package com.example.emoteselect.client;

import java.awt.Color;
import java.util.Locale;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class ColorPickerScreen extends Screen {
	private static final int W = 240;
	private static final int H = 170;
	private static final int FIELD_W = 120;
	private static final int FIELD_H = 100;

	private final Screen parent;
	private final IntConsumer onPick;
	/**
	 * Current hue, saturation and brightness, set first from the start colour and then by pick.
	 */
	private float hue;
	private float saturation;
	private float brightness;

	public ColorPickerScreen(Screen parent, String title, int color, IntConsumer onPick) {
		super(Component.literal(title));
		this.parent = parent;
		this.onPick = onPick;
		// Only the red, green and blue bytes are passed in; alpha is dropped here, and color()
		// always returns an opaque result.
		float[] hsb = Color.RGBtoHSB(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, null);
		this.hue = hsb[0];
		this.saturation = hsb[1];
		this.brightness = hsb[2];
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		this.extractTransparentBackground(graphics);
		int x = (this.width - W) / 2;
		int y = (this.height - H) / 2;
		graphics.fill(x + 5, y + 6, x + W + 5, y + H + 6, 0x88000000);
		graphics.fillGradient(x, y, x + W, y + H, 0xF0070A12, 0xF0182034);
		graphics.outline(x, y, W, H, 0xFF65C7FF);
		graphics.text(this.font, this.getTitle().getString(), x + 14, y + 12, 0xFFFFFFFF);

		// Saturation left to right, brightness top to bottom, for the chosen hue
		for (int column = 0; column < FIELD_W / 5; column++) {
			// 24 columns of 5 px each. Column 0 gives saturation 0 and column 23 gives 23 / 23 =
			// 1, and each column fades from full brightness at the top to black.
			int top = Color.HSBtoRGB(this.hue, column / (FIELD_W / 5.0F - 1), 1.0F);
			graphics.fillGradient(x + 14 + column * 5, y + 30, x + 19 + column * 5, y + 30 + FIELD_H, top, 0xFF000000);
		}
		// 20 slices of 5 px, stepping hue by 1/20 from top to bottom.
		for (int slice = 0; slice < FIELD_H / 5; slice++) {
			graphics.fill(x + 142, y + 30 + slice * 5, x + 156, y + 35 + slice * 5, Color.HSBtoRGB(slice / (FIELD_H / 5.0F), 1.0F, 1.0F));
		}
		// Inverse of pick's mapping, e.g. saturation 0.5 lands round(0.5 * 119) = 60 px into the
		// field.
		int markX = x + 14 + Math.round(this.saturation * (FIELD_W - 1));
		int markY = y + 30 + Math.round((1.0F - this.brightness) * (FIELD_H - 1));
		graphics.outline(markX - 2, markY - 2, 5, 5, 0xFFFFFFFF);
		// A white line across the hue strip at the current hue, using the same 119 px scale.
		graphics.fill(x + 140, y + 30 + Math.round(this.hue * (FIELD_H - 1)), x + 158, y + 31 + Math.round(this.hue * (FIELD_H - 1)), 0xFFFFFFFF);

		graphics.fill(x + 166, y + 30, x + 226, y + 70, color());
		graphics.outline(x + 166, y + 30, 60, 40, 0xFFFFFFFF);
		// Shows the low 24 bits as six hex digits, without alpha.
		graphics.text(this.font, String.format(Locale.ROOT, "#%06X", color() & 0xFFFFFF), x + 166, y + 76, 0xFF9AA8C7);

		drawButton(graphics, x + 14, y + 142, 104, "Uebernehmen", mouseX, mouseY);
		drawButton(graphics, x + 122, y + 142, 104, "Abbrechen", mouseX, mouseY);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
		if (event.button() == 0) {
			int x = (this.width - W) / 2;
			int y = (this.height - H) / 2;
			// Picking is tested before the buttons; its areas lie above the buttons, so the order
			// only decides which check runs first.
			if (pick(event.x(), event.y())) {
				return true;
			}
			// Same rectangle that drawButton draws for the first button: 104 x 18 at y + 142.
			if (inside(event.x(), event.y(), x + 14, y + 142, 104, 18)) {
				this.onPick.accept(color());
				onClose();
				return true;
			}
			if (inside(event.x(), event.y(), x + 122, y + 142, 104, 18)) {
				onClose();
				return true;
			}
		}
		return super.mouseClicked(event, repeated);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		// Keeps picking while dragging; a drag outside both areas leaves the colour unchanged.
		return pick(event.x(), event.y()) || super.mouseDragged(event, dragX, dragY);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void onClose() {
		// Returns to the parent screen without calling onPick, which is why apply calls onPick
		// before this.
		Minecraft.getInstance().gui.setScreen(this.parent);
	}

	private boolean pick(double mouseX, double mouseY) {
		int x = (this.width - W) / 2;
		int y = (this.height - H) / 2;
		if (inside(mouseX, mouseY, x + 14, y + 30, FIELD_W, FIELD_H)) {
			// Divides by 119 rather than 120, so the rightmost pixel column maps to saturation 1
			// and the top row to brightness 1.
			this.saturation = (float) (mouseX - x - 14) / (FIELD_W - 1);
			this.brightness = 1.0F - (float) (mouseY - y - 30) / (FIELD_H - 1);
			return true;
		}
		if (inside(mouseX, mouseY, x + 140, y + 30, 18, FIELD_H)) {
			// The top of the strip is hue 0, on the same 119 px scale as the marker drawn in
			// extractRenderState.
			this.hue = (float) (mouseY - y - 30) / (FIELD_H - 1);
			return true;
		}
		return false;
	}

	private int color() {
		// HSBtoRGB already sets the alpha byte to 0xFF; the OR makes the opaque result explicit
		// for the preview and onPick.
		return 0xFF000000 | Color.HSBtoRGB(this.hue, this.saturation, this.brightness);
	}

	private void drawButton(GuiGraphicsExtractor g, int x, int y, int w, String text, int mx, int my) {
		boolean h = inside(mx, my, x, y, w, 18);
		g.fill(x, y, x + w, y + 18, h ? 0xEE263246 : 0xCC171C29);
		g.outline(x, y, w, 18, h ? 0xFFFFFFFF : 0xFF65C7FF);
		g.centeredText(this.font, text, x + w / 2, y + 5, 0xFFFFFFFF);
	}

	/**
	 * Half-open test: the right and bottom edges are outside.
	 */
	private static boolean inside(double mx, double my, int x, int y, int w, int h) {
		return mx >= x && my >= y && mx < x + w && my < y + h;
	}
}
