/*
 * Shows a small centred popup for one friend: their name, the position they have shared (read from
 * EmoteSelectPreferences on every frame), and three stacked buttons. Rendering and click handling
 * each work out the panel origin from the screen size and use the same button rectangles, so the
 * two must be changed together. The request button calls EmoteSelectClient.requestLocation and
 * sets a local flag that changes its label. The chat button opens FriendChatScreen for this
 * friend, and removing the friend leaves through onClose back to the friends category.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class FriendActionScreen extends Screen {
	private static final int W = 230;
	private static final int H = 132;

	private final String name;
	/**
	 * Set once a request has been sent and never cleared on this instance, so the button keeps its
	 * "angefragt" label until a new screen is opened.
	 */
	private boolean requested;

	public FriendActionScreen(String name) {
		super(Component.literal(name));
		this.name = name;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		this.extractTransparentBackground(graphics);
		int x = (this.width - W) / 2;
		int y = (this.height - H) / 2;
		// The shadow is offset by 4,5 and drawn before the panel, so the panel covers all of it
		// except the right and bottom strips.
		graphics.fill(x + 4, y + 5, x + W + 4, y + H + 5, 0x88000000);
		graphics.fillGradient(x, y, x + W, y + H, 0xF0070A12, 0xF0182034);
		graphics.outline(x, y, W, H, 0xFF65C7FF);
		graphics.text(this.font, this.name, x + 16, y + 12, 0xFFFFFFFF);
		String shared = EmoteSelectPreferences.sharedLocation(this.name);
		graphics.text(this.font, shared.isEmpty() ? "Keine Position geteilt" : "Position: " + shared, x + 16, y + 26,
				shared.isEmpty() ? 0xFF9AA8C7 : 0xFF75F0A6);
		drawButton(graphics, x + 16, y + 48, this.requested ? "Koordinaten angefragt" : "Koordinaten anfragen", mouseX, mouseY);
		drawButton(graphics, x + 16, y + 72, "Chat", mouseX, mouseY);
		drawButton(graphics, x + 16, y + 96, "Freund entfernen", mouseX, mouseY);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
		if (event.button() == 0) {
			// The button column starts 16 px into the panel, and each button is W - 32 = 198 px
			// wide, which leaves 16 px free on both sides.
			int x = (this.width - W) / 2 + 16;
			int y = (this.height - H) / 2;
			// The offsets 48, 72 and 96 and the height 18 must match the drawButton calls in
			// extractRenderState, or clicks would miss the drawn buttons.
			if (inside(event.x(), event.y(), x, y + 48, W - 32, 18)) {
				EmoteSelectClient.requestLocation(this.name);
				this.requested = true;
				return true;
			}
			if (inside(event.x(), event.y(), x, y + 72, W - 32, 18)) {
				Minecraft.getInstance().gui.setScreen(new FriendChatScreen(this.name));
				return true;
			}
			if (inside(event.x(), event.y(), x, y + 96, W - 32, 18)) {
				EmoteSelectPreferences.removeFriend(this.name);
				// After removal the screen goes back to the friends list instead of staying on a
				// friend who no longer exists.
				onClose();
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
		// Escape and removal both lead to the friends category of EmoteSelectScreen, not to
		// whichever screen opened this one.
		Minecraft.getInstance().gui.setScreen(new EmoteSelectScreen(EmoteSelectScreen.Category.FRIENDS));
	}

	private void drawButton(GuiGraphicsExtractor g, int x, int y, String text, int mx, int my) {
		// Hover uses the same rectangle as the click test in mouseClicked.
		boolean h = inside(mx, my, x, y, W - 32, 18);
		g.fill(x, y, x + W - 32, y + 18, h ? 0xEE263246 : 0xCC171C29);
		g.outline(x, y, W - 32, 18, h ? 0xFFFFFFFF : 0xFF65C7FF);
		g.centeredText(this.font, text, x + (W - 32) / 2, y + 5, 0xFFFFFFFF);
	}

	private static boolean inside(double mx, double my, int x, int y, int w, int h) {
		// Left and top edges are inclusive and right and bottom edges exclusive, so a 198-wide
		// button at x = 16 reacts from 16 up to but not including 214.
		return mx >= x && my >= y && mx < x + w && my < y + h;
	}
}
