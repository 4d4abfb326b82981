/*
 * Swaps a locator bar waypoint's sprite for the tracked player's skin when that waypoint belongs
 * to a player known to the connection. An injection just before each sprite blit stores the skin
 * texture in a field, and a redirect of that same blit reads and clears it. The two must therefore
 * run in that order for each waypoint, and the field is the only state they share.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.client.EmoteSelectPreferences;
import com.example.emoteselect.client.UiWidget;
import com.example.emoteselect.client.VanillaLocatorBarState;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.contextualbar.LocatorBar;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.waypoints.PartialTickSupplier;
import net.minecraft.world.waypoints.TrackedWaypoint;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LocatorBar.class)
public abstract class LocatorBarMixin {
	@Shadow
	private Minecraft minecraft;
	/**
	 * Skin texture for the waypoint about to be drawn, or null to keep the vanilla sprite.
	 */
	private Identifier emoteselect$playerHeadTexture;

	@Inject(
		method = "lambda$extractRenderState$1",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIIII)V"
		)
	)
	private void emoteselect$capturePlayerHead(
		Entity entity,
		Level level,
		PartialTickSupplier partialTickSupplier,
		GuiGraphicsExtractor graphics,
		int top,
		TrackedWaypoint waypoint,
		CallbackInfo ci
	) {
		// Cleared first, so a texture captured for the previous waypoint is not reused when this
		// one is not a known player.
		this.emoteselect$playerHeadTexture = null;
		if (this.minecraft.getConnection() == null) {
			return;
		}

		// Only waypoints whose id holds a UUID on its left side are looked up. The player waypoint
		// is marked even when the head widget is disabled.
		waypoint.id().left().ifPresent((uuid) -> {
			PlayerInfo playerInfo = this.minecraft.getConnection().getPlayerInfo(uuid);
			if (playerInfo != null) {
				VanillaLocatorBarState.markPlayerWaypoint();
				if (EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.PLAYER_HEAD_LOCATORBAR.id())) {
					this.emoteselect$playerHeadTexture = playerInfo.getSkin().body().texturePath();
				}
			}
		});
	}

	@Redirect(
		method = "lambda$extractRenderState$1",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIIII)V"
		)
	)
	private void emoteselect$renderPlayerHead(
		GuiGraphicsExtractor graphics,
		RenderPipeline pipeline,
		Identifier sprite,
		int x,
		int y,
		int width,
		int height,
		int color
	) {
		// With no captured texture, the original blit is performed unchanged.
		if (this.emoteselect$playerHeadTexture == null) {
			graphics.blitSprite(pipeline, sprite, x, y, width, height, color);
			return;
		}

		// Draws a translucent dark border one pixel wider than the icon on each side. The skin is
		// then sampled at (8, 8) and at (40, 8) of a 64×64 texture, both scaled to the sprite
		// size, with the second blit drawn over the first.
		graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, 0xCC000000);
		graphics.blit(RenderPipelines.GUI_TEXTURED, this.emoteselect$playerHeadTexture, x, y, 8.0F, 8.0F, width, height, 64, 64);
		graphics.blit(RenderPipelines.GUI_TEXTURED, this.emoteselect$playerHeadTexture, x, y, 40.0F, 8.0F, width, height, 64, 64);
		// Cleared after drawing, so a later blit falls back to the sprite unless the capture hook
		// sets the texture again.
		this.emoteselect$playerHeadTexture = null;
	}
}
