/*
 * Asks which shoulder the turtle pet emote should use, with two side-by-side choices. Clicking one
 * stores the choice, sends the emote and returns to the parent screen. Escape or E returns to the
 * parent without sending anything.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class TurtleShoulderScreen extends Screen {
	/**
	 * The screen is reopened on every way out of this one, whether or not a choice is made.
	 */
	private final Screen parent;

	protected TurtleShoulderScreen(Screen parent) {
		super(Component.literal("Schildkroeten Pet"));
		this.parent = parent;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		this.extractTransparentBackground(graphics);
		int x = (this.width - 250) / 2;
		int y = (this.height - 118) / 2;
		graphics.fill(x + 5, y + 6, x + 255, y + 124, 0x88000000);
		graphics.fillGradient(x, y, x + 250, y + 118, 0xF0080D18, 0xF0182238);
		graphics.outline(x, y, 250, 118, 0xFF65C7FF);
		graphics.text(this.font, "Schildkroeten Pet", x + 18, y + 16, 0xFFFFFFFF);
		graphics.text(this.font, "Schulter waehlen", x + 18, y + 31, 0xFF9AA8C7);

		drawChoice(graphics, x + 18, y + 58, "Linke Schulter", false, mouseX, mouseY);
		drawChoice(graphics, x + 132, y + 58, "Rechte Schulter", true, mouseX, mouseY);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
		if (event.button() == 0) {
			int x = (this.width - 250) / 2;
			int y = (this.height - 118) / 2;
			// These areas match drawChoice's 100 by 32 boxes at x+18 and x+132, left shoulder
			// first.
			if (inside(event.x(), event.y(), x + 18, y + 58, 100, 32)) {
				activate(false);
				return true;
			}
			if (inside(event.x(), event.y(), x + 132, y + 58, 100, 32)) {
				activate(true);
				return true;
			}
		}
		return super.mouseClicked(event, repeated);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (event.key() == GLFW.GLFW_KEY_ESCAPE || event.key() == GLFW.GLFW_KEY_E) {
			Minecraft.getInstance().gui.setScreen(parent);
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	private void activate(boolean right) {
		// The shoulder preference is written before the emote is sent.
		EmoteSelectPreferences.setTurtlePetRightShoulder(right);
		EmoteSelectClient.sendFromMenu(EmoteType.SCHILDKROETEN_PET);
		Minecraft.getInstance().gui.setScreen(parent);
	}

	private void drawChoice(GuiGraphicsExtractor graphics, int x, int y, String text, boolean right, int mouseX, int mouseY) {
		// One box is passed false and the other true, so exactly one box shows as selected. While
		// the pointer is over a box, the hover outline replaces the selected border.
		boolean selected = EmoteSelectPreferences.isTurtlePetRightShoulder() == right;
		boolean hovered = inside(mouseX, mouseY, x, y, 100, 32);
		int border = selected ? 0xFFFFD66B : 0xFF65C7FF;
		graphics.fill(x, y, x + 100, y + 32, hovered ? 0xEE263246 : 0xCC171C29);
		graphics.outline(x, y, 100, 32, hovered ? 0xFFFFFFFF : border);
		graphics.centeredText(this.font, text, x + 50, y + 12, 0xFFFFFFFF);
	}

	private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
		return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
	}
}
