/*
 * Draws a compass-style bar with heading letters, other players' heads and waypoint markers, both
 * as a HUD element in play and as a preview for the position screen. Both paths go through
 * renderAt, which translates and scales the pose so renderContents can draw in fixed 214 by 40 bar
 * coordinates. Each marker's horizontal place comes from its angle relative to the player's yaw,
 * and anything beyond 105 degrees to either side is skipped. Enabled state, layout, scale, mode
 * and waypoints are read from EmoteSelectPreferences on every frame.
 */
package com.example.emoteselect.client;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class LocatorBarRenderer {
	private static final Identifier ID = Identifier.fromNamespaceAndPath("emoteselect", "locator_bar");
	public static final int BAR_WIDTH = 214;
	public static final int BAR_HEIGHT = 40;

	private LocatorBarRenderer() {
	}

	public static void register() {
		HudElementRegistry.addLast(ID, (graphics, deltaTracker) -> render(graphics));
	}

	private static void render(GuiGraphicsExtractor graphics) {
		Minecraft client = Minecraft.getInstance();
		// The bar is hidden while any screen is open, so the position screen shows only its own
		// preview.
		if (client.player == null || client.level == null || client.gui.screen() != null) {
			return;
		}
		if (!EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.LOCATOR_BAR.id())) {
			return;
		}
		float scale = EmoteSelectPreferences.hudScale(UiWidget.LOCATOR_BAR.id());
		// The default x centres the scaled width; the default y is 5.
		int fallbackX = (graphics.guiWidth() - Math.round(BAR_WIDTH * scale)) / 2;
		int x = EmoteSelectPreferences.hudX(UiWidget.LOCATOR_BAR.id(), fallbackX);
		int y = EmoteSelectPreferences.hudY(UiWidget.LOCATOR_BAR.id(), 5);
		renderAt(graphics, client, x, y, scale);
	}

	public static void renderPreview(GuiGraphicsExtractor graphics, Minecraft client, int x, int y, float scale) {
		renderAt(graphics, client, x, y, scale);
	}

	private static void renderAt(GuiGraphicsExtractor graphics, Minecraft client, int x, int y, float scale) {
		// Push and pop bracket the transform, so the translation and scale do not carry over to
		// later HUD drawing.
		graphics.pose().pushMatrix();
		graphics.pose().translate(x, y);
		graphics.pose().scale(scale, scale);
		renderContents(graphics, client);
		graphics.pose().popMatrix();
	}

	private static void renderContents(GuiGraphicsExtractor graphics, Minecraft client) {
		int x = 0;
		int y = 0;
		graphics.fill(x + 2, y + 2, x + BAR_WIDTH + 2, y + BAR_HEIGHT + 2, 0x66000000);
		graphics.fill(x, y, x + BAR_WIDTH, y + BAR_HEIGHT, 0xD9121724);
		graphics.outline(x, y, BAR_WIDTH, BAR_HEIGHT, 0xFF65C7FF);
		graphics.fill(x + BAR_WIDTH / 2 - 1, y + 2, x + BAR_WIDTH / 2 + 2, y + 9, 0xFFFFD166);

		// Headings step by 45 degrees. Heading 0 is labelled "S" because Minecraft yaw 0 faces
		// south, and wrapping heading minus yaw gives each heading's offset from the view
		// direction.
		for (int heading = 0; heading < 360; heading += 45) {
			float relative = wrap(heading - client.player.getYRot());
			if (Math.abs(relative) > 105.0F) {
				continue;
			}
			// Plus or minus 105 degrees maps to plus or minus 97 pixels around centre 107. For
			// example, relative 52.5 gives 48.5, which rounds to 49, so markerX is 156.
			int markerX = x + BAR_WIDTH / 2 + Math.round((relative / 105.0F) * 97.0F);
			String label = compass(heading);
			graphics.centeredText(client.font, label, markerX, y + 4, heading % 90 == 0 ? 0xFFFFFFFF : 0xFF8492B1);
		}

		EmoteSelectPreferences.LocatorBarMode mode = EmoteSelectPreferences.locatorBarMode();
		// Players are drawn unless the mode is WAYPOINTS, and waypoints unless it is PLAYERS, so
		// any other mode shows both.
		if (mode != EmoteSelectPreferences.LocatorBarMode.WAYPOINTS && VanillaLocatorBarState.playersAvailable()) {
			for (AbstractClientPlayer player : client.level.players()) {
				if (player == client.player) {
					continue;
				}
				renderPlayer(graphics, client, x, y, player);
			}
		}

		if (mode != EmoteSelectPreferences.LocatorBarMode.PLAYERS) {
			for (EmoteSelectPreferences.Waypoint waypoint : EmoteSelectPreferences.waypoints()) {
				// Only waypoints in the current dimension are drawn, matched by comparing the
				// dimension identifier as a string.
				if (!waypoint.dimension().equals(client.level.dimension().identifier().toString())) {
					continue;
				}
				renderWaypoint(graphics, client, x, y, waypoint);
			}
		}
	}

	private static void renderPlayer(GuiGraphicsExtractor graphics, Minecraft client, int x, int y, AbstractClientPlayer player) {
		float relative = relativeAngle(client.player.getX(), client.player.getZ(), player.getX(), player.getZ(), client.player.getYRot());
		if (Math.abs(relative) > 105.0F) {
			return;
		}
		int markerX = x + BAR_WIDTH / 2 + Math.round((relative / 105.0F) * 97.0F);
		Identifier skin = player.getSkin().body().texturePath();
		graphics.fill(markerX - 5, y + 14, markerX + 5, y + 24, 0xFF05070D);
		// Face layer, then hat layer on top
		graphics.blit(RenderPipelines.GUI_TEXTURED, skin, markerX - 4, y + 15, 8.0F, 8.0F, 8, 8, 64, 64);
		graphics.blit(RenderPipelines.GUI_TEXTURED, skin, markerX - 4, y + 15, 40.0F, 8.0F, 8, 8, 64, 64);
		long distance = Math.round(client.player.distanceTo(player));
		graphics.centeredText(client.font, distance + "m", markerX, y + 28, 0xFFFFFFFF);
	}

	private static void renderWaypoint(GuiGraphicsExtractor graphics, Minecraft client, int x, int y, EmoteSelectPreferences.Waypoint waypoint) {
		float relative = relativeAngle(client.player.getX(), client.player.getZ(), waypoint.x() + 0.5, waypoint.z() + 0.5, client.player.getYRot());
		if (Math.abs(relative) > 105.0F) {
			return;
		}
		// Waypoints map onto 95 pixels rather than 97, so their markers reach slightly less far
		// toward the ends.
		int markerX = x + BAR_WIDTH / 2 + Math.round((relative / 105.0F) * 95.0F);
		int color = waypoint.color();
		graphics.fill(markerX - 2, y + 14, markerX + 3, y + 19, color);
		graphics.fill(markerX - 1, y + 19, markerX + 2, y + 22, color);
		// Distance is measured to the centre of the waypoint's block on all three axes, then
		// rounded to whole metres.
		long distance = Math.round(Math.sqrt(client.player.distanceToSqr(waypoint.x() + 0.5, waypoint.y() + 0.5, waypoint.z() + 0.5)));
		graphics.centeredText(client.font, distance + "m", markerX, y + 21, 0xFFFFFFFF);
	}

	private static float relativeAngle(double fromX, double fromZ, double toX, double toZ, float yaw) {
		// atan2 gives the angle from the +X axis, and subtracting 90 converts it to the yaw
		// convention. For example, a target straight along +Z gives atan2(1, 0) = 90, minus 90 =
		// 0, which matches yaw facing south.
		float target = (float) (Math.atan2(toZ - fromZ, toX - fromX) * 180.0 / Math.PI - 90.0);
		return wrap(target - yaw);
	}

	private static float wrap(float degrees) {
		// Java's % keeps the dividend's sign, so value falls in (-360, 360), and the result lands
		// in [-180, 180). For example, 270 becomes -90, -200 becomes 160, and 180 becomes -180.
		float value = degrees % 360.0F;
		return value >= 180.0F ? value - 360.0F : value < -180.0F ? value + 360.0F : value;
	}

	private static String compass(int degrees) {
		// Only the four multiples of 90 get letters; the 45-degree steps in between show a dot.
		return switch (degrees) {
			case 0 -> "S";
			case 90 -> "W";
			case 180 -> "N";
			case 270 -> "O";
			default -> ".";
		};
	}
}
