/*
 * Hooks the level renderer so a custom block outline can replace the vanilla one, and so waypoints
 * and damage numbers are drawn into the world after entities.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.BlockOutlineRenderer;
import com.example.emoteselect.client.DamageNumberRenderer;
import com.example.emoteselect.client.EmoteSelectPreferences;
import com.example.emoteselect.client.UiWidget;
import com.example.emoteselect.client.WaypointWorldRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {
	/**
	 * Runs before the vanilla outline is submitted. When the block outline widget is enabled, the
	 * custom renderer submits instead and the vanilla method is cancelled, so exactly one outline
	 * is queued. When the widget is off, vanilla runs unchanged.
	 */
	@Inject(method = "submitBlockOutline", at = @At("HEAD"), cancellable = true)
	private void emoteselect$submitRainbowBlockOutline(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, LevelRenderState levelRenderState, CallbackInfo ci) {
		if (EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.BLOCK_OUTLINE.id())) {
			BlockOutlineRenderer.submit(poseStack, submitNodeCollector, levelRenderState);
			ci.cancel();
		}
	}

	@Inject(method = "submitEntities", at = @At("TAIL"))
	private void emoteselect$submitWaypoints(PoseStack poseStack, LevelRenderState levelRenderState, SubmitNodeCollector submitNodeCollector, CallbackInfo ci) {
		// Runs at the end of entity submission, so these are queued after all entities. They use
		// the same pose stack and collector, with waypoints queued before damage numbers.
		WaypointWorldRenderer.submit(poseStack, levelRenderState, submitNodeCollector);
		DamageNumberRenderer.submit(poseStack, levelRenderState, submitNodeCollector);
	}
}
