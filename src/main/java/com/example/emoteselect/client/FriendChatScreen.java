/*
 * Two-pane chat window: the left pane lists friends from EmoteSelectPreferences, sorted
 * case-insensitively, eight rows at a time starting at friendOffset. The right pane shows the last
 * twelve messages stored in ChatStorage for the selected friend, looked up by the UUID that
 * EmoteSelectClient maps the name to. Typed text builds up in input through charTyped and
 * keyPressed, and send passes it with the screenshot flag to EmoteSelectClient.sendChat, then
 * clears both. The friend list is rebuilt on each render, click and scroll, and rendering and
 * clicking share the same row geometry.
 */
package com.example.emoteselect.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class FriendChatScreen extends Screen {
	private static final int W = 400;
	private static final int H = 236;
	private static final int FRIEND_ROWS = 8;
	private static final int HISTORY_LINES = 12;

	/**
	 * Holds the constructor argument as given, or else the first sorted friend; it is null only
	 * when no name was given and the list was empty.
	 */
	private String selected;
	private String input = "";
	private boolean screenshot;
	/**
	 * Index of the first visible friend; mouseScrolled keeps it between 0 and size - 8.
	 */
	private int friendOffset;

	public FriendChatScreen() {
		this(null);
	}

	public FriendChatScreen(String friend) {
		super(Component.literal(ClientTranslations.get("category.chat.title")));
		List<String> friends = friends();
		// Without a name, the alphabetically first friend is picked; from "bob" and "Alice",
		// "Alice" wins because the sort ignores case.
		this.selected = friend != null ? friend : friends.isEmpty() ? null : friends.get(0);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		this.extractTransparentBackground(graphics);
		int x = (this.width - W) / 2;
		int y = (this.height - H) / 2;
		graphics.fill(x + 5, y + 6, x + W + 5, y + H + 6, 0x88000000);
		graphics.fillGradient(x, y, x + W, y + H, 0xF0070A12, 0xF0182034);
		graphics.outline(x, y, W, H, 0xFF65C7FF);
		graphics.text(this.font, ClientTranslations.get("category.chat.title") + (this.selected == null ? "" : " - " + this.selected), x + 14, y + 12, 0xFFFFFFFF);
		graphics.text(this.font, ClientTranslations.get("category.chat.subtitle"), x + 14, y + 26, 0xFF9AA8C7);

		List<String> friends = friends();
		// Stops after eight rows or at the end of the list; with offset 3 and five friends, only
		// indices 3 and 4 are drawn.
		for (int row = 0; row < FRIEND_ROWS && this.friendOffset + row < friends.size(); row++) {
			String friend = friends.get(this.friendOffset + row);
			// The highlight ignores case, matching the case-insensitive sort.
			drawButton(graphics, x + 14, y + 44 + row * 20, 110, friend, friend.equalsIgnoreCase(this.selected), mouseX, mouseY);
		}
		if (friends.isEmpty()) {
			graphics.text(this.font, "Keine Freunde", x + 14, y + 48, 0xFF9AA8C7);
		}

		graphics.fill(x + 132, y + 44, x + W - 14, y + 200, 0xAA0B101A);
		graphics.outline(x + 132, y + 44, W - 146, 156, 0x774B5875);
		if (this.selected != null) {
			List<ChatStorage.Message> history = ChatStorage.messages(EmoteSelectClient.uuidForName(this.selected));
			// Only the newest twelve messages are shown: with 20 stored, first is 8, and messages
			// 8 to 19 fill rows 0 to 11.
			int first = Math.max(0, history.size() - HISTORY_LINES);
			for (int i = first; i < history.size(); i++) {
				ChatStorage.Message message = history.get(i);
				String text = message.senderName() + ": " + message.message()
						+ (message.screenshotName().isEmpty() ? "" : " [Bild: " + message.screenshotName() + "]");
				// Each line is cut to W - 158 = 242 px; longer messages are truncated rather than
				// wrapped.
				graphics.text(this.font, this.font.plainSubstrByWidth(text, W - 158), x + 138, y + 49 + (i - first) * 12,
						message.incoming() ? 0xFFFFFFFF : 0xFF75F0A6);
			}
		}

		graphics.fill(x + 132, y + 206, x + 272, y + 224, 0xAA0B101A);
		graphics.outline(x + 132, y + 206, 140, 18, 0xFFFFFFFF);
		// A trailing underscore acts as the cursor, and the grey placeholder shows only while
		// nothing is typed.
		String shown = this.input.isEmpty() ? "Nachricht..." : this.input + "_";
		// The 128 px limit leaves a margin inside the 140 px input box.
		graphics.text(this.font, trimStart(shown, 128), x + 138, y + 211, this.input.isEmpty() ? 0xFF6F7B93 : 0xFFFFFFFF);
		drawButton(graphics, x + 276, y + 206, 62, this.screenshot ? "Bild: AN" : "Bild: AUS", this.screenshot, mouseX, mouseY);
		drawButton(graphics, x + 342, y + 206, 44, "Senden", false, mouseX, mouseY);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
		if (event.button() == 0) {
			int x = (this.width - W) / 2;
			int y = (this.height - H) / 2;
			List<String> friends = friends();
			// Uses the same bounds and rectangles as the render loop, so only visible rows can be
			// clicked.
			for (int row = 0; row < FRIEND_ROWS && this.friendOffset + row < friends.size(); row++) {
				if (inside(event.x(), event.y(), x + 14, y + 44 + row * 20, 110, 18)) {
					this.selected = friends.get(this.friendOffset + row);
					return true;
				}
			}
			if (inside(event.x(), event.y(), x + 276, y + 206, 62, 18)) {
				this.screenshot = !this.screenshot;
				return true;
			}
			if (inside(event.x(), event.y(), x + 342, y + 206, 44, 18)) {
				send();
				return true;
			}
		}
		return super.mouseClicked(event, repeated);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		// Scrolling up (positive scrollY) lowers the offset by one. The upper bound size - 8 is
		// negative with fewer than eight friends, and the outer max then pins it to 0; with 10
		// friends the offset stays within 0 to 2. The event counts as handled even when nothing
		// moves.
		this.friendOffset = Math.max(0, Math.min(friends().size() - FRIEND_ROWS, this.friendOffset - (int) Math.signum(scrollY)));
		return true;
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (event.key() == GLFW.GLFW_KEY_BACKSPACE && !this.input.isEmpty()) {
			this.input = this.input.substring(0, this.input.length() - 1);
			return true;
		}
		// Enter always goes to send, which decides whether anything is actually sent.
		if (event.key() == GLFW.GLFW_KEY_ENTER) {
			send();
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public boolean charTyped(CharacterEvent event) {
		// Input is capped at 256 chars; anything beyond that falls through to the default handler.
		if (event.isAllowedChatCharacter() && this.input.length() < 256) {
			this.input += event.codepointAsString();
			return true;
		}
		return super.charTyped(event);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	private void send() {
		// A screenshot can be sent with empty text, but blank text without a screenshot, or no
		// selected friend, sends nothing.
		if (this.selected == null || (this.input.isBlank() && !this.screenshot)) {
			return;
		}
		EmoteSelectClient.sendChat(this.selected, this.input, this.screenshot);
		// Cleared only after sendChat returns, so the same message is not sent twice by a repeated
		// Enter.
		this.input = "";
		this.screenshot = false;
	}

	private static List<String> friends() {
		// Builds a new sorted list on every call, leaving the preferences' own collection
		// untouched.
		return EmoteSelectPreferences.friends().stream().sorted(String.CASE_INSENSITIVE_ORDER).toList();
	}

	// Keep the end of a long input visible
	private String trimStart(String text, int maxWidth) {
		String result = text;
		// Removes one leading char per pass, so what remains is the longest tail that fits in
		// maxWidth.
		while (this.font.width(result) > maxWidth) {
			result = result.substring(1);
		}
		return result;
	}

	private void drawButton(GuiGraphicsExtractor g, int x, int y, int w, String text, boolean active, int mx, int my) {
		boolean h = inside(mx, my, x, y, w, 18);
		// The active state outranks hover for the fill, while the outline still follows hover.
		g.fill(x, y, x + w, y + 18, active ? 0xEE2B6BFF : h ? 0xEE263246 : 0xCC171C29);
		g.outline(x, y, w, 18, h ? 0xFFFFFFFF : 0xFF65C7FF);
		// The label is cut to w - 6 px, keeping about 3 px of margin on each side.
		g.centeredText(this.font, this.font.plainSubstrByWidth(text, w - 6), x + w / 2, y + 5, 0xFFFFFFFF);
	}

	private static boolean inside(double mx, double my, int x, int y, int w, int h) {
		return mx >= x && my >= y && mx < x + w && my < y + h;
	}
}
