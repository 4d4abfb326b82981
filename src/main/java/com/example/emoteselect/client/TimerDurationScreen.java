/*
 * Popup for setting the timer's length and starting it. The duration lives in
 * EmoteSelectPreferences and is read on every frame, so the four step buttons and the preset
 * button change it directly and the display follows. "Starten" starts the timer and closes the
 * screen. Rendering and clicking use the same button positions.
 */
package com.example.emoteselect.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class TimerDurationScreen extends Screen {
	private static final int W = 230;
	private static final int H = 134;
	/**
	 * STEPS and STEP_LABELS are parallel arrays: entry i of one must describe entry i of the
	 * other.
	 */
	private static final int[] STEPS = {-60, -10, 10, 60};
	private static final String[] STEP_LABELS = {"-1 min", "-10 s", "+10 s", "+1 min"};

	public TimerDurationScreen() {
		super(Component.literal("Timer"));
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		this.extractTransparentBackground(graphics);
		int x = (this.width - W) / 2;
		int y = (this.height - H) / 2;
		graphics.fill(x + 4, y + 5, x + W + 4, y + H + 5, 0x88000000);
		graphics.fillGradient(x, y, x + W, y + H, 0xF0070A12, 0xF0182034);
		graphics.outline(x, y, W, H, 0xFF65C7FF);
		graphics.text(this.font, "Timer", x + 16, y + 12, 0xFFFFFFFF);
		graphics.text(this.font, "Dauer einstellen", x + 16, y + 26, 0xFF9AA8C7);
		graphics.centeredText(this.font, format(EmoteSelectPreferences.timerDurationSeconds()), x + W / 2, y + 42, 0xFFFFD166);
		for (int i = 0; i < STEPS.length; i++) {
			// Four 48 px buttons on a 51 px pitch start at 14, 65, 116 and 167; the last one ends
			// at 215, which is W - 15.
			drawButton(graphics, x + 14 + i * 51, y + 56, 48, STEP_LABELS[i], mouseX, mouseY);
		}
		drawButton(graphics, x + 14, y + 82, W - 28, "Vorgabe wechseln", mouseX, mouseY);
		drawButton(graphics, x + 14, y + 106, W - 28, "Starten", mouseX, mouseY);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
		if (event.button() == 0) {
			int x = (this.width - W) / 2;
			int y = (this.height - H) / 2;
			for (int i = 0; i < STEPS.length; i++) {
				if (inside(event.x(), event.y(), x + 14 + i * 51, y + 56, 48, 18)) {
					// Adds the step to the stored value; setTimerDurationSeconds decides any
					// limits.
					EmoteSelectPreferences.setTimerDurationSeconds(EmoteSelectPreferences.timerDurationSeconds() + STEPS[i]);
					return true;
				}
			}
			if (inside(event.x(), event.y(), x + 14, y + 82, W - 28, 18)) {
				EmoteSelectPreferences.cycleTimerDuration();
				return true;
			}
			if (inside(event.x(), event.y(), x + 14, y + 106, W - 28, 18)) {
				EmoteSelectPreferences.startTimer();
				// Closes to the game rather than returning to a menu.
				Minecraft.getInstance().gui.setScreen(null);
				return true;
			}
		}
		return super.mouseClicked(event, repeated);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	private static String format(int seconds) {
		// Hours appear only from 3600 s upward: 3725 is shown as "1:02:05" and 125 as "02:05".
		return seconds >= 3600
				? String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
				: String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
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
