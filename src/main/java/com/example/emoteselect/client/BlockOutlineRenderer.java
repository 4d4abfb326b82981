package com.example.emoteselect.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Zeichnet den Block-Umriss, den der Spieler gerade anvisiert, mit frei wählbarer
 * Farbe, Linienbreite und optionalem Regenbogen-Modus.
 */
public final class BlockOutlineRenderer {
	private BlockOutlineRenderer() {
	}

	public static void submit(
		PoseStack poseStack,
		SubmitNodeCollector collector,
		LevelRenderState levelRenderState
	) {
		// Nothing is drawn while the outline widget is switched off in the UI settings.
		if (!EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.BLOCK_OUTLINE.id())) {
			return;
		}

		BlockOutlineRenderState outline = levelRenderState.blockOutlineRenderState;
		// Without an outline target, a non-empty shape and a camera position there is nothing to
		// draw or translate against.
		if (outline == null || outline.shape().isEmpty() || levelRenderState.cameraRenderState == null) {
			return;
		}

		BlockPos blockPos = outline.pos();
		Vec3 camera = levelRenderState.cameraRenderState.pos;

		// Optionaler Regenbogen-Modus: Farbton wandert einmal pro 4 Sekunden im Kreis,
		// wobei Helligkeit und Deckkraft konstant bleiben.
		int color;
		if (EmoteSelectPreferences.blockOutlineRainbow()) {
			// Hue runs from 0 to 1 over each 4000 ms cycle, e.g. 1000 ms into a cycle gives 0.25.
			float hue = (System.currentTimeMillis() % 4_000L) / 4_000.0F;
			// The top byte is forced to 0xFF so the rainbow colour is always fully opaque.
			color = 0xFF000000 | (Color.HSBtoRGB(hue, 0.9F, 1.0F) & 0x00FFFFFF);
		} else {
			color = EmoteSelectPreferences.blockOutlineColor();
		}

		// Push and pop keep the block translation from leaking into later submissions.
		poseStack.pushPose();
		// Der Umriss muss in Weltkoordinaten relativ zur Kamera gerendert werden.
		poseStack.translate(
			blockPos.getX() - camera.x,
			blockPos.getY() - camera.y,
			blockPos.getZ() - camera.z
		);
		collector.submitShapeOutline(
			poseStack,
			outline.shape(),
			RenderTypes.lines(),
			color,
			EmoteSelectPreferences.blockOutlineWidth(),
			false
		);
		poseStack.popPose();
	}
}
