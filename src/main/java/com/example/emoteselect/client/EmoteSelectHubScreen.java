/*
 * Hub menu shown as a two-column grid of buttons. It lists every emote category except CHAT, then
 * the chat, UI settings and timer screens, then buttons that toggle or cycle the theme, font,
 * effects, quality and each visual effect. buttons() rebuilds the list on every frame and every
 * click, so labels always show the current preferences. Drawing and clicking use the same
 * index-to-position mapping, so a button's place depends only on its index. A click runs the
 * button's action, which either opens another screen or changes a preference in
 * EmoteSelectPreferences.
 */
package com.example.emoteselect.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class EmoteSelectHubScreen extends Screen {
	private static final int W = 300;
	private static final int H = 250;
	private static final int BUTTON_WIDTH = 132;
	/**
	 * Buttons with index 0 to 9 go in the left column; from index 10 on they go in the right
	 * column, restarting at row 0.
	 */
	private static final int ROWS = 10;

	public EmoteSelectHubScreen() {
		super(Component.literal("Emote Select"));
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		this.extractTransparentBackground(graphics);
		MenuTheme theme = EmoteSelectPreferences.menuTheme();
		int x = (this.width - W) / 2;
		// Keeps the panel's top at least 8 px from the screen edge on short screens; mouseClicked
		// repeats the same formula.
		int y = Math.max(8, (this.height - H) / 2);
		graphics.fill(x + 5, y + 6, x + W + 5, y + H + 6, 0x99000000);
		graphics.fillGradient(x, y, x + W, y + H, theme.panelTop(), theme.panelBottom());
		graphics.outline(x, y, W, H, theme.accent());
		graphics.text(this.font, "Emote Select", x + 14, y + 10, theme.text());
		graphics.text(this.font, "Menues", x + 14, y + 26, 0xFF9AA8C7);
		graphics.text(this.font, "Einstellungen", x + 154, y + 26, 0xFF9AA8C7);
		List<Button> buttons = buttons();
		for (int i = 0; i < buttons.size(); i++) {
			drawButton(graphics, buttonX(x, i), buttonY(y, i), buttons.get(i).label(), mouseX, mouseY, theme);
		}
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
		if (event.button() == 0) {
			int x = (this.width - W) / 2;
			int y = Math.max(8, (this.height - H) / 2);
			List<Button> buttons = buttons();
			// The button list is rebuilt here too, so indices match what was drawn, as long as the
			// preferences have not changed in between.
			for (int i = 0; i < buttons.size(); i++) {
				if (inside(event.x(), event.y(), buttonX(x, i), buttonY(y, i), BUTTON_WIDTH, 18)) {
					// Toggle and cycle actions change the preference and keep this screen open;
					// the next frame's buttons() call shows the new label.
					buttons.get(i).action().run();
					return true;
				}
			}
		}
		return super.mouseClicked(event, repeated);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	private List<Button> buttons() {
		List<Button> buttons = new ArrayList<>();
		for (EmoteSelectScreen.Category category : EmoteSelectScreen.Category.values()) {
			// CHAT is skipped here because its button opens FriendChatScreen instead of an
			// EmoteSelectScreen.
			if (category != EmoteSelectScreen.Category.CHAT) {
				// The key comes from the lowercased constant name, e.g. CHAT would give
				// "category.chat.title", the key used for the chat button below.
				buttons.add(new Button(ClientTranslations.get("category." + category.name().toLowerCase(Locale.ROOT) + ".title"),
						() -> open(new EmoteSelectScreen(category))));
			}
		}
		buttons.add(new Button(ClientTranslations.get("category.chat.title"), () -> open(new FriendChatScreen())));
		buttons.add(new Button("UI-Einstellungen", () -> open(new UiSettingsScreen())));
		buttons.add(new Button("Timer", () -> open(new TimerDurationScreen())));
		buttons.add(new Button("Theme: " + EmoteSelectPreferences.menuTheme().label(), EmoteSelectPreferences::cycleMenuTheme));
		buttons.add(new Button("Schrift: " + EmoteSelectPreferences.menuFont().label(), EmoteSelectPreferences::cycleMenuFont));
		buttons.add(new Button("Effekte: " + onOff(EmoteSelectPreferences.visualsEnabled()), EmoteSelectPreferences::toggleVisualsEnabled));
		buttons.add(new Button("Qualitaet: " + EmoteSelectPreferences.visualQuality().label(), EmoteSelectPreferences::cycleVisualQuality));
		// One toggle per VisualEffect constant, so adding a constant adds a button and pushes
		// later indices further down the grid.
		for (VisualEffect effect : VisualEffect.values()) {
			buttons.add(new Button(effect.label() + ": " + onOff(EmoteSelectPreferences.isVisualEffectSelected(effect)),
					() -> EmoteSelectPreferences.toggleVisualEffect(effect)));
		}
		return buttons;
	}

	private static void open(Screen screen) {
		Minecraft.getInstance().gui.setScreen(screen);
	}

	private static String onOff(boolean on) {
		return on ? "AN" : "AUS";
	}

	private static int buttonX(int x, int index) {
		// E.g. index 12 goes to x + 154 and, through buttonY, y + 40 + 2 * 20 = y + 80.
		return x + (index < ROWS ? 14 : 154);
	}

	private static int buttonY(int y, int index) {
		return y + 40 + (index % ROWS) * 20;
	}

	private void drawButton(GuiGraphicsExtractor g, int x, int y, String text, int mx, int my, MenuTheme theme) {
		boolean h = inside(mx, my, x, y, BUTTON_WIDTH, 18);
		g.fill(x, y, x + BUTTON_WIDTH, y + 18, h ? 0xEE263246 : 0xCC171C29);
		g.outline(x, y, BUTTON_WIDTH, 18, h ? theme.text() : theme.accent());
		g.centeredText(this.font, text, x + BUTTON_WIDTH / 2, y + 5, 0xFFFFFFFF);
	}

	private static boolean inside(double mx, double my, int x, int y, int w, int h) {
		return mx >= x && my >= y && mx < x + w && my < y + h;
	}

	/**
	 * Pairs the label shown on the button with the action its click runs.
	 */
	private record Button(String label, Runnable action) {
	}
}
