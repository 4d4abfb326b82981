/*
 * Overrides humanoid model parts at the end of setupAnim while the rendered avatar has an active
 * emote, so the values written here replace or add to what vanilla just set. The emote is found by
 * the render state's id and the level's game time. Its progress and elapsed seconds, both using
 * the partial tick, drive one pose per emote type. Some poses set angles outright, some blend from
 * the vanilla pose toward a target, and several types are passed to BlockbenchHumanoidAnimator.
 */
package com.example.emoteselect.mixin;

import com.example.emoteselect.EmoteType;
import com.example.emoteselect.client.ActiveEmote;
import com.example.emoteselect.client.BlockbenchHumanoidAnimator;
import com.example.emoteselect.client.ClientEmoteState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public abstract class PlayerModelMixin {
	@Shadow
	public ModelPart rightArm;

	@Shadow
	public ModelPart leftArm;

	@Shadow
	public ModelPart body;

	@Shadow
	public ModelPart head;

	@Shadow
	public ModelPart rightLeg;

	@Shadow
	public ModelPart leftLeg;

	@Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V", at = @At("TAIL"))
	private void emoteselect$setupAnim(HumanoidRenderState humanoidRenderState, CallbackInfo ci) {
		// Only avatar render states carry the id used to look up emotes. Other humanoids keep the
		// vanilla pose.
		if (!(humanoidRenderState instanceof AvatarRenderState avatarRenderState)) {
			return;
		}

		Minecraft minecraft = Minecraft.getInstance();
		// Without a level there is no game time to time the emote against, so the vanilla pose
		// stays.
		if (minecraft.level == null) {
			return;
		}

		ActiveEmote activeEmote = ClientEmoteState.get(avatarRenderState.id, minecraft.level.getGameTime());
		if (activeEmote == null) {
			return;
		}

		float progress = activeEmote.progress(minecraft.level.getGameTime(), minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false));
		float elapsedSeconds = activeEmote.elapsedSeconds(minecraft.level.getGameTime(), minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false));
		// bite is a half sine over the first 0.66 of progress, then stays near 0. For example,
		// progress 0.33 gives sin(π/2) = 1, and 0.66 or more gives sin(π) ≈ 0. chew is 1 at
		// progress 0 and 0 at progress 1.
		float bite = Mth.sin(Math.min(progress, 0.66F) / 0.66F * (float) Math.PI);
		float chew = 1.0F - progress;
		// Types not listed fall through to the empty default and keep the vanilla pose.
		switch (activeEmote.type()) {
			case HOTDOG -> this.applyHotdogPose(bite, chew);
			case GAMING -> this.applyGamingPose(progress);
			case HANDY -> this.applyHandyPose(elapsedSeconds);
			case ANBETEN -> this.applyAnbetenPose(elapsedSeconds);
			case KLATSCHEN, MINI_T_POSE, WINKEN, I_LOVE_CHICKENNUGGET, AUF_STUHL_SITZEN, HERSTELLUNG, BUCH_LESEN, WEB_HANG ->
				BlockbenchHumanoidAnimator.apply(this.head, this.body, this.rightArm, this.leftArm, this.rightLeg, this.leftLeg, activeEmote.type(), elapsedSeconds);
			case T_POSE -> this.applyTPose(progress);
			case SIT -> this.applySitPose(progress);
			default -> {
			}
		}
	}

	private void applyHotdogPose(float bite, float chew) {
		// With chew at 1 (progress 0), the right arm's pitch is -1.22 rad. It reaches -1.75 as
		// chew falls to 0. The head pitch below is added to the vanilla value rather than
		// replacing it.
		this.rightArm.xRot = Mth.lerp(chew, -1.75F, -1.22F);
		this.leftArm.xRot = Mth.lerp(chew, -1.8F, -1.25F);
		this.rightArm.yRot = -0.35F;
		this.leftArm.yRot = 0.35F;
		this.rightArm.zRot = 0.18F + bite * 0.10F;
		this.leftArm.zRot = -0.18F - bite * 0.10F;
		this.head.xRot += bite * 0.18F;
	}

	private void applyGamingPose(float progress) {
		// tap completes five sine cycles across the full progress range. The arms swing opposite
		// each other by ±0.08 rad around -0.96.
		float tap = Mth.sin(progress * (float) Math.PI * 2.0F * 5.0F);
		this.head.xRot += 0.35F;
		this.rightArm.xRot = -0.96F + tap * 0.08F;
		this.leftArm.xRot = -0.96F - tap * 0.08F;
		this.rightArm.yRot = -0.28F;
		this.leftArm.yRot = 0.28F;
	}

	private void applyHandyPose(float elapsedSeconds) {
		float[] rightArm = handyRightArm(elapsedSeconds);
		float[] leftArm = handyLeftArm(elapsedSeconds);
		// The keyframe tables are in degrees and are converted to radians here.
		this.rightArm.xRot = rightArm[0] * ((float) Math.PI / 180.0F);
		this.rightArm.yRot = rightArm[1] * ((float) Math.PI / 180.0F);
		this.rightArm.zRot = rightArm[2] * ((float) Math.PI / 180.0F);
		this.leftArm.xRot = leftArm[0] * ((float) Math.PI / 180.0F);
		this.leftArm.yRot = leftArm[1] * ((float) Math.PI / 180.0F);
		this.leftArm.zRot = leftArm[2] * ((float) Math.PI / 180.0F);
		// The head tilts an extra 0.22 rad over the first 0.25 s, then holds.
		this.head.xRot += Mth.clamp(elapsedSeconds / 0.25F, 0.0F, 1.0F) * 0.22F;
	}

	private void applyAnbetenPose(float elapsedSeconds) {
		BlockbenchHumanoidAnimator.apply(this.head, this.body, this.rightArm, this.leftArm, this.rightLeg, this.leftLeg, EmoteType.ANBETEN, elapsedSeconds);
		// The animator sets the parts first. Every part is then shifted by the same 8 units in y,
		// so the model keeps its shape.
		this.head.y += 8.0F;
		this.body.y += 8.0F;
		this.rightArm.y += 8.0F;
		this.leftArm.y += 8.0F;
		this.rightLeg.y += 8.0F;
		this.leftLeg.y += 8.0F;
	}

	private void applyTPose(float progress) {
		// The arms blend from their vanilla angles to zRot ±π/2 over the first quarter of
		// progress, then hold. For example, progress 0.125 gives lift 0.5, halfway between.
		float lift = Mth.clamp(progress / 0.25F, 0.0F, 1.0F);
		this.rightArm.xRot = Mth.lerp(lift, this.rightArm.xRot, 0.0F);
		this.rightArm.yRot = Mth.lerp(lift, this.rightArm.yRot, 0.0F);
		this.rightArm.zRot = Mth.lerp(lift, this.rightArm.zRot, (float) (Math.PI / 2.0));

		this.leftArm.xRot = Mth.lerp(lift, this.leftArm.xRot, 0.0F);
		this.leftArm.yRot = Mth.lerp(lift, this.leftArm.yRot, 0.0F);
		this.leftArm.zRot = Mth.lerp(lift, this.leftArm.zRot, (float) (-Math.PI / 2.0));
	}

	private void applySitPose(float progress) {
		// The pose blends over the first half of progress. Since lerp(bend, v, v + 10) equals v +
		// 10·bend, each offset is added to whatever vanilla set, so bend 0.5 adds 5 units of y to
		// the body.
		float bend = Mth.clamp(progress / 0.5F, 0.0F, 1.0F);
		this.body.xRot = Mth.lerp(bend, this.body.xRot, -0.5672320068981571F);
		this.body.y = Mth.lerp(bend, this.body.y, this.body.y + 10.0F);
		this.body.z = Mth.lerp(bend, this.body.z, this.body.z + 7.0F);
		this.head.y = Mth.lerp(bend, this.head.y, this.head.y + 10.0F);
		this.head.z = Mth.lerp(bend, this.head.z, this.head.z + 6.0F);

		this.rightArm.xRot = Mth.lerp(bend, this.rightArm.xRot, 0.599641F);
		this.rightArm.yRot = Mth.lerp(bend, this.rightArm.yRot, -0.12446465504068511F);
		this.rightArm.zRot = Mth.lerp(bend, this.rightArm.zRot, 0.1796450026900064F);
		this.rightArm.y = Mth.lerp(bend, this.rightArm.y, this.rightArm.y + 10.0F);
		this.rightArm.z = Mth.lerp(bend, this.rightArm.z, this.rightArm.z + 5.0F);

		this.leftArm.xRot = Mth.lerp(bend, this.leftArm.xRot, 0.603691942162472F);
		this.leftArm.yRot = Mth.lerp(bend, this.leftArm.yRot, 0.09976477153197584F);
		this.leftArm.zRot = Mth.lerp(bend, this.leftArm.zRot, -0.1434468635877788F);
		this.leftArm.y = Mth.lerp(bend, this.leftArm.y, this.leftArm.y + 10.0F);
		this.leftArm.z = Mth.lerp(bend, this.leftArm.z, this.leftArm.z + 6.0F);

		this.rightLeg.xRot = Mth.lerp(bend, this.rightLeg.xRot, -1.5250460439294007F);
		this.rightLeg.yRot = Mth.lerp(bend, this.rightLeg.yRot, 0.3051324226141337F);
		this.rightLeg.zRot = Mth.lerp(bend, this.rightLeg.zRot, 0.0137514483101181F);
		this.rightLeg.y = Mth.lerp(bend, this.rightLeg.y, this.rightLeg.y + 10.0F);

		this.leftLeg.xRot = Mth.lerp(bend, this.leftLeg.xRot, -1.5250460439294007F);
		this.leftLeg.yRot = Mth.lerp(bend, this.leftLeg.yRot, -0.3051324226141337F);
		this.leftLeg.zRot = Mth.lerp(bend, this.leftLeg.zRot, -0.0137514483101181F);
		this.leftLeg.y = Mth.lerp(bend, this.leftLeg.y, this.leftLeg.y + 10.0F);
	}

	/**
	 * These are piecewise keyframes in degrees, each segment interpolated by its own local
	 * fraction. For example, at 0.5 s the second segment has t = 0.5, so x is about -43.06. From
	 * 7.75 s on, all angles are 0.
	 */
	private static float[] handyRightArm(float elapsedSeconds) {
		if (elapsedSeconds < 0.25F) {
			return lerpRotation(elapsedSeconds / 0.25F, 0.0F, 0.0F, 0.0F, -46.8147F, -9.1822F, -8.5182F);
		}
		if (elapsedSeconds < 0.75F) {
			return lerpRotation((elapsedSeconds - 0.25F) / 0.5F, -46.8147F, -9.1822F, -8.5182F, -39.3147F, -9.1822F, -8.5182F);
		}
		if (elapsedSeconds < 1.0F) {
			return lerpRotation((elapsedSeconds - 0.75F) / 0.25F, -39.3147F, -9.1822F, -8.5182F, -59.3147F, -9.1822F, -8.5182F);
		}
		if (elapsedSeconds < 1.25F) {
			return lerpRotation((elapsedSeconds - 1.0F) / 0.25F, -59.3147F, -9.1822F, -8.5182F, -51.8147F, -9.1822F, -8.5182F);
		}
		if (elapsedSeconds < 7.25F) {
			return lerpRotation((elapsedSeconds - 1.25F) / 6.0F, -51.8147F, -9.1822F, -8.5182F, -64.1439F, -8.7141F, -5.4791F);
		}
		if (elapsedSeconds < 7.5F) {
			return lerpRotation((elapsedSeconds - 7.25F) / 0.25F, -64.1439F, -8.7141F, -5.4791F, 0.1135F, 0.6964F, -0.8282F);
		}
		return lerpRotation(Mth.clamp((elapsedSeconds - 7.5F) / 0.25F, 0.0F, 1.0F), 0.1135F, 0.6964F, -0.8282F, 0.0F, 0.0F, 0.0F);
	}

	private static float[] handyLeftArm(float elapsedSeconds) {
		if (elapsedSeconds < 0.25F) {
			return lerpRotation(elapsedSeconds / 0.25F, 0.0F, 0.0F, 0.0F, -46.5093F, 11.0006F, 10.2608F);
		}
		if (elapsedSeconds < 7.25F) {
			// From 0.25 s to 7.25 s the x angle steps through these five values, one every 0.25 s,
			// and wraps from the last back to the first. For example, at 1.5 s the keyframe is
			// 5.0, so the index is 0 and the cycle restarts at -46.5093.
			float[] values = {-46.5093F, -49.0093F, -56.5093F, -41.5093F, -54.0093F};
			float keyframe = (elapsedSeconds - 0.25F) / 0.25F;
			int index = Mth.floor(keyframe) % values.length;
			int nextIndex = (index + 1) % values.length;
			return lerpRotation(keyframe - Mth.floor(keyframe), values[index], 11.0006F, 10.2608F, values[nextIndex], 11.0006F, 10.2608F);
		}
		if (elapsedSeconds < 7.5F) {
			// Approaching 7.25 s, the cycle nears keyframe 28, which is index 3 (-41.5093). This
			// segment therefore starts from the value the cycle has just reached.
			return lerpRotation((elapsedSeconds - 7.25F) / 0.25F, -41.5093F, 11.0006F, 10.2608F, -54.7661F, 0.8245F, 2.9528F);
		}
		// From 7.75 s on, the arm holds these final angles, which unlike the right arm's are not
		// all zero.
		return lerpRotation(Mth.clamp((elapsedSeconds - 7.5F) / 0.25F, 0.0F, 1.0F), -54.7661F, 0.8245F, 2.9528F, 0.2388F, -1.2176F, 1.5105F);
	}

	private static float[] lerpRotation(float progress, float startX, float startY, float startZ, float endX, float endY, float endZ) {
		// Clamping keeps each result between its segment's endpoints, even for a fraction outside
		// 0..1.
		float t = Mth.clamp(progress, 0.0F, 1.0F);
		return new float[]{
			Mth.lerp(t, startX, endX),
			Mth.lerp(t, startY, endY),
			Mth.lerp(t, startZ, endZ)
		};
	}
}
