/*
 * Lets the player drag a locator bar preview and resize it with the mouse wheel, then stores the
 * position and scale. The fields start from the saved layout. The drag and scroll handlers change
 * them, each frame draws the preview at them, and saveAndClose writes them back and opens the
 * locator bar settings screen.
 */
package com.example.emoteselect.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class LocatorBarPositionScreen extends Screen {
	private int x;
	private int y;
	private float scale = EmoteSelectPreferences.hudScale(UiWidget.LOCATOR_BAR.id());
	private boolean dragging;
	private double dragOffsetX;
	private double dragOffsetY;
	private boolean closing;
	/**
	 * Records that default centring has already been applied, so it happens at most once per
	 * screen.
	 */
	private boolean centred;

	protected LocatorBarPositionScreen() {
		super(Component.literal("Locatorbar Position"));
		this.x = EmoteSelectPreferences.hudX(UiWidget.LOCATOR_BAR.id(), 0);
		this.y = EmoteSelectPreferences.hudY(UiWidget.LOCATOR_BAR.id(), 5);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		Minecraft client = Minecraft.getInstance();
		// With no saved layout, the bar is centred on the first frame, when the GUI width is
		// available from graphics. The flag stops later frames from undoing a drag.
		if (!this.centred && !EmoteSelectPreferences.hasHudLayout(UiWidget.LOCATOR_BAR.id())) {
			this.centred = true;
			this.x = (graphics.guiWidth() - width()) / 2;
			this.y = 5;
		}
		LocatorBarRenderer.renderPreview(graphics, client, this.x, this.y, this.scale);
		graphics.outline(this.x - 4, this.y - 4, width() + 8, height() + 8, 0xFFFFFFFF);
		String hint = "Ziehen = verschieben | Mausrad = Groesse | E = fertig";
		int boxWidth = client.font.width(hint) + 12;
		int boxX = (graphics.guiWidth() - boxWidth) / 2;
		int boxY = graphics.guiHeight() - 26;
		graphics.fill(boxX, boxY, boxX + boxWidth, boxY + 16, 0xCC080C14);
		graphics.outline(boxX, boxY, boxWidth, 16, 0xAA65C7FF);
		graphics.text(client.font, hint, boxX + 6, boxY + 5, 0xFFFFFFFF);
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean repeated) {
		if (event.button() == 0 && inside(event.x(), event.y())) {
			this.dragging = true;
			// Keeping the grab offset holds the same point of the bar under the cursor for the
			// whole drag, instead of snapping its corner to the pointer.
			this.dragOffsetX = event.x() - this.x;
			this.dragOffsetY = event.y() - this.y;
			return true;
		}
		return super.mouseClicked(event, repeated);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		if (this.dragging) {
			// The position is clamped so the whole scaled bar stays on screen. On a 480-wide
			// screen at scale 1.0, x ranges from 0 to 266.
			this.x = clamp((int) Math.round(event.x() - this.dragOffsetX), 0, this.width - width());
			this.y = clamp((int) Math.round(event.y() - this.dragOffsetY), 0, this.height - height());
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
		// Each wheel step changes the scale by 0.10, within 0.60 to 2.40. For example, 1.0 with
		// scrollY 1 gives 1.1. The position is then re-clamped because the bar's size changed.
		this.scale = Math.max(0.60F, Math.min(2.40F, this.scale + (float) scrollY * 0.10F));
		this.x = clamp(this.x, 0, this.width - width());
		this.y = clamp(this.y, 0, this.height - height());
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
		// saveAndClose sets closing first, so onClose saves only when the screen is closed some
		// other way.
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
		EmoteSelectPreferences.setHudLayout(UiWidget.LOCATOR_BAR.id(), this.x, this.y, this.scale);
		Minecraft.getInstance().gui.setScreen(new LocatorBarSettingsScreen());
	}

	private int width() {
		// Scaled, rounded pixel size; for example, scale 1.5 gives round(214 × 1.5) = 321.
		return Math.round(LocatorBarRenderer.BAR_WIDTH * this.scale);
	}

	private int height() {
		return Math.round(LocatorBarRenderer.BAR_HEIGHT * this.scale);
	}

	private boolean inside(double mouseX, double mouseY) {
		// Includes the 4-pixel margin where the outline is drawn, so grabbing the outline also
		// starts a drag.
		return mouseX >= this.x - 4 && mouseY >= this.y - 4 && mouseX < this.x + width() + 4 && mouseY < this.y + height() + 4;
	}

	// If max is below min, min wins
	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(Math.max(min, max), value));
	}
}
