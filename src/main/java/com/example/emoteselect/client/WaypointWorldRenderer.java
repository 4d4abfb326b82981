package com.example.emoteselect.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.phys.Vec3;

/**
 * Zeichnet die Waypoints der aktuellen Dimension in die Welt: einen Strahl in der
 * Waypoint-Farbe und darueber Name und Entfernung.
 */
public final class WaypointWorldRenderer {
	private WaypointWorldRenderer() {
	}

	public static void submit(PoseStack poseStack, LevelRenderState levelRenderState, SubmitNodeCollector collector) {
		Minecraft client = Minecraft.getInstance();
		if (client.level == null || levelRenderState.cameraRenderState == null) {
			return;
		}

		String dimension = client.level.dimension().identifier().toString();
		Vec3 camera = levelRenderState.cameraRenderState.pos;
		for (EmoteSelectPreferences.Waypoint waypoint : EmoteSelectPreferences.waypoints()) {
			if (!waypoint.dimension().equals(dimension)) {
				continue;
			}
			double x = waypoint.x() + 0.5;
			double z = waypoint.z() + 0.5;
			long distance = Math.round(Math.sqrt(camera.distanceToSqr(x, waypoint.y() + 0.5, z)));

			poseStack.pushPose();
			poseStack.translate(x - camera.x, waypoint.y() - camera.y, z - camera.z);
			collector.submitModel(poseStack, "Waypoint-Strahl " + waypoint.name(), waypoint.color());
			// Schrift ueber dem Waypoint, die mit der Entfernung waechst, damit sie lesbar bleibt
			float scale = 0.025F * Math.max(1.0F, distance / 10.0F);
			poseStack.translate(0.0, 2.5, 0.0);
			poseStack.scale(-scale, -scale, scale);
			collector.submitText(poseStack, waypoint.name() + " (" + distance + "m)", waypoint.color());
			poseStack.popPose();
		}
	}
}
