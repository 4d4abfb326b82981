/*
 * Paged list of every UiWidget, 18 per page in two columns of nine. Each row has an on/off toggle
 * and, when settings() supplies a screen, a "..." button that opens it. The page index is static,
 * so the screen reopens on the same page. Rendering and clicking share rowX, rowY and the button
 * offsets. Closing returns to EmoteSelectHubScreen.
 */
package com.example.emoteselect.client;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class UiSettingsScreen extends Screen {
	private static final int W = 404;
	private static final int H = 250;
	private static final int ROWS = 9;
	private static final int PER_PAGE = ROWS * 2;
	/**
	 * Ceiling division: 25 widgets give (25 + 17) / 18 = 2 pages.
	 */
	private static final int PAGES = (UiWidget.values().length + PER_PAGE - 1) / PER_PAGE;
	/**
	 * Static, so the current page is kept across instances of this screen.
	 */
	private static int page;

	public UiSettingsScreen() {
		super(Component.literal("UI-Einstellungen"));
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		this.extractTransparentBackground(graphics);
		int x = (this.width - W) / 2;
		// The panel stays at least 8 px below the top even when the screen is shorter than H.
		int y = Math.max(8, (this.height - H) / 2);
		graphics.fill(x + 5, y + 6, x + W + 5, y + H + 6, 0x88000000);
		graphics.fillGradient(x, y, x + W, y + H, 0xF0070A12, 0xF0182034);
		graphics.outline(x, y, W, H, 0xFF65C7FF);
		graphics.text(this.font, "UI-Einstellungen", x + 14, y + 12, 0xFFFFFFFF);
		graphics.text(this.font, "AN/AUS und ... = Einstellungen", x + 14, y + 26, 0xFF9AA8C7);
		// The last page may be partly filled; the loop stops at the end of values().
		for (int i = 0; i < PER_PAGE && page * PER_PAGE + i < UiWidget.values().length; i++) {
			UiWidget widget = UiWidget.values()[page * PER_PAGE + i];
			int rowX = rowX(x, i);
			int rowY = rowY(y, i);
			graphics.text(this.font, this.font.plainSubstrByWidth(widget.label(), 118), rowX, rowY + 5, 0xFFFFFFFF);
			drawButton(graphics, rowX + 122, rowY, 36, EmoteSelectPreferences.isUiWidgetEnabled(widget.id()) ? "AN" : "AUS", mouseX, mouseY);
			if (settings(widget) != null) {
				drawButton(graphics, rowX + 162, rowY, 18, "...", mouseX, mouseY);
			}
		}
		drawButton(graphics, x + 14, y + H - 26, 24, "<", mouseX, mouseY);
		graphics.centeredText(this.font, "Seite " + (page + 1) + "/" + PAGES, x + W / 2, y + H - 21, 0xFF9AA8C7);
		drawButton(graphics, x + W - 38, y + H - 26, 24, ">", mouseX, mouseY);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
		if (event.button() == 0) {
			int x = (this.width - W) / 2;
			int y = Math.max(8, (this.height - H) / 2);
			for (int i = 0; i < PER_PAGE && page * PER_PAGE + i < UiWidget.values().length; i++) {
				UiWidget widget = UiWidget.values()[page * PER_PAGE + i];
				if (inside(event.x(), event.y(), rowX(x, i) + 122, rowY(y, i), 36, 18)) {
					// An end time at or before now means no timer is running, so the duration
					// screen opens instead of toggling the widget.
					if (widget == UiWidget.TIMER && EmoteSelectPreferences.timerEndMillis() <= System.currentTimeMillis()) {
						// The timer widget shows a running timer (ModTimerRenderer turns it off without one): start it first
						Minecraft.getInstance().gui.setScreen(new TimerDurationScreen());
					} else {
						EmoteSelectPreferences.toggleUiWidget(widget.id());
					}
					return true;
				}
				Supplier<Screen> settings = settings(widget);
				// A null supplier means no "..." button is drawn and none can be clicked.
				if (settings != null && inside(event.x(), event.y(), rowX(x, i) + 162, rowY(y, i), 18, 18)) {
					Minecraft.getInstance().gui.setScreen(settings.get());
					return true;
				}
			}
			if (inside(event.x(), event.y(), x + 14, y + H - 26, 24, 18)) {
				// Adding PAGES - 1 before the modulo avoids a negative result, so from page 0 it
				// wraps to the last page.
				page = (page + PAGES - 1) % PAGES;
				return true;
			}
			if (inside(event.x(), event.y(), x + W - 38, y + H - 26, 24, 18)) {
				page = (page + 1) % PAGES;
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
		Minecraft.getInstance().gui.setScreen(new EmoteSelectHubScreen());
	}

	private static Supplier<Screen> settings(UiWidget widget) {
		return switch (widget) {
			case BLOCK_OUTLINE -> BlockOutlineSettingsScreen::new;
			case LOCATOR_BAR -> LocatorBarSettingsScreen::new;
			// These widgets have no dedicated settings screen and get no "..." button.
			case XP_BAR, DAMAGE_NUMBERS, CHAT_HEADS, VISUAL_TOOL_DURABILITY, RECOVERED_RESOURCEPACK, KUPFERTOOL_OXIDIERUNG,
					PLAYER_HEAD_LOCATORBAR, CUSTOM_GLINT, STATISTICS -> null;
			// Every other widget opens the generic HudWidgetSettingsScreen.
			default -> () -> new HudWidgetSettingsScreen(widget);
		};
	}

	private static int rowX(int x, int index) {
		// The first nine entries go in the left column at +14 and the rest in the right column at
		// +210.
		return x + (index < ROWS ? 14 : 210);
	}

	private static int rowY(int y, int index) {
		// index % ROWS gives the row within its column, 20 px apart; index 10 lands on row 1 of
		// the right column, at y + 62.
		return y + 42 + (index % ROWS) * 20;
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
