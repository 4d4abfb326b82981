/*
 * Draws GeckoLib emote and cosmetic models on top of rendered players. For each player it asks
 * ClientEmoteState for the active emote and cosmetics. An active emote takes priority: cosmetics
 * are drawn only when no emote is active. Each entry with custom geometry goes through
 * renderEmote. That method sets the animatable's thread-local emote and animation, restarts the
 * controller when the animation changes, and runs a render pass that copies the vanilla player
 * model's limb rotations onto matching bones. It clears the thread-locals and pops the pose in a
 * finally block. Pet jump timing and the last animation are tracked per render id in static maps
 * shared by all layer instances.
 */
package com.example.emoteselect.client.render;

import com.example.emoteselect.EmoteType;
import com.example.emoteselect.client.ActiveEmote;
import com.example.emoteselect.client.ClientEmoteState;
import com.example.emoteselect.client.EmoteSelectPreferences;
import com.geckolib.renderer.base.BoneSnapshots;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Entity;

public class HotdogEmoteLayer extends RenderLayer<AvatarRenderState, PlayerModel> {
	/**
	 * Length of the pet jump animation after takeoff: 40 game ticks, two seconds at the standard
	 * 20 ticks per second.
	 */
	private static final int PET_JUMP_TICKS = 40;
	private static final Map<Integer, Long> PET_JUMP_UNTIL = new HashMap<>();
	private static final Map<Integer, Boolean> PET_WAS_AIRBORNE = new HashMap<>();
	private static final Map<Integer, String> LAST_ANIMATION = new HashMap<>();
	private final HotdogGeoRenderer renderer = new HotdogGeoRenderer();

	public HotdogEmoteLayer(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
		super(parent);
	}

	@Override
	public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, AvatarRenderState state, float yRot, float xRot) {
		Minecraft client = Minecraft.getInstance();
		if (client.level == null || state.isInvisible) {
			return;
		}

		ActiveEmote activeEmote = ClientEmoteState.get(state.id, client.level.getGameTime());
		Iterable<ActiveEmote> activeCosmetics = ClientEmoteState.getCosmetics(state.id, client.level.getGameTime());
		// Returns early when neither an emote nor any cosmetic is active for this player.
		if (activeEmote == null && !activeCosmetics.iterator().hasNext()) {
			return;
		}

		if (activeEmote != null && activeEmote.type().customGeometry()) {
			renderEmote(poseStack, collector, lightCoords, state, activeEmote);
		}
		// An active emote suppresses all cosmetics, even when the emote itself has no custom
		// geometry and nothing was drawn.
		if (activeEmote != null) {
			return;
		}

		for (ActiveEmote cosmetic : activeCosmetics) {
			if (cosmetic.type().customGeometry()) {
				renderEmote(poseStack, collector, lightCoords, state, cosmetic);
			}
		}
	}

	private void renderEmote(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, AvatarRenderState state, ActiveEmote activeEmote) {
		poseStack.pushPose();
		// Set before the try, so the finally block always clears it and pops the pose pushed
		// above, even if rendering throws.
		HotdogAnimatable.INSTANCE.setCurrentEmote(activeEmote.type());
		try {
			// Mirror the turtle pet onto the other shoulder
			if (activeEmote.type() == EmoteType.SCHILDKROETEN_PET && EmoteSelectPreferences.isTurtlePetRightShoulder()) {
				// A negative X scale mirrors the model across the body, moving the pet to the
				// other shoulder.
				poseStack.scale(-1.0F, 1.0F, 1.0F);
			}
			Minecraft client = Minecraft.getInstance();
			PlayerModel playerModel = getParentModel();
			long currentTick = client.level.getGameTime();
			float partialTick = client.getDeltaTracker().getGameTimeDeltaPartialTick(false);
			String animationName = animationFor(client, state, activeEmote, currentTick);
			HotdogAnimatable.INSTANCE.setCurrentAnimation(animationName);
			int renderId = ClientEmoteState.renderId(state.id, activeEmote.type());
			// Restart the controller whenever the animation for this render id changes
			if (!Objects.equals(LAST_ANIMATION.put(renderId, animationName), animationName)) {
				HotdogAnimatable.INSTANCE.resetAnimation(renderId);
			}
			this.renderer.performRenderPass(
					HotdogAnimatable.INSTANCE,
					renderId,
					poseStack,
					collector,
					null,
					lightCoords,
					activeEmote.elapsedSeconds(currentTick, partialTick),
					(renderPassInfo, boneSnapshots) -> {
						// Web hang overrides the rig with a fixed upright pose and offsets before
						// the player's limb rotations are copied below.
						if (activeEmote.type() == EmoteType.WEB_HANG) {
							boneSnapshots.ifPresent("bipedRig", snapshot -> snapshot.setRotation(0.0F, 0.0F, 0.0F));
							boneSnapshots.ifPresent("bipedRig", snapshot -> snapshot.setTranslation(0.0F, 46.0F, -2.0F));
							boneSnapshots.ifPresent("bone", snapshot -> snapshot.setTranslation(0.0F, -36.0F, 0.0F));
						}
						if (activeEmote.type() == EmoteType.HUHN_COSMETIC) {
							// The chicken cosmetic swaps sides, so its right leg bone follows the
							// player's left leg and vice versa.
							copyBonePose(boneSnapshots, "bipedRightLeg", playerModel.leftLeg);
							copyBonePose(boneSnapshots, "bipedLeftLeg", playerModel.rightLeg);
						} else {
							copyBonePose(boneSnapshots, "bipedRightLeg", playerModel.rightLeg);
							copyBonePose(boneSnapshots, "bipedLeftLeg", playerModel.leftLeg);
						}
						copyBonePose(boneSnapshots, "bipedRightArm", playerModel.rightArm);
						copyBonePose(boneSnapshots, "bipedLeftArm", playerModel.leftArm);
						copyBonePose(boneSnapshots, "bipedBody", playerModel.body);
						copyHeadBonePose(boneSnapshots, playerModel.head);
					});
		} finally {
			HotdogAnimatable.INSTANCE.clearCurrentEmote();
			poseStack.popPose();
		}
	}

	private static void copyBonePose(BoneSnapshots snapshots, String boneName, ModelPart modelPart) {
		snapshots.ifPresent(boneName, snapshot -> snapshot.setRotation(modelPart.xRot, modelPart.yRot, modelPart.zRot));
	}

	private static void copyHeadBonePose(BoneSnapshots snapshots, ModelPart head) {
		// The head bone takes the player's head rotation with pitch and yaw negated and roll
		// unchanged.
		snapshots.ifPresent("bipedHead", snapshot -> snapshot.setRotation(-head.xRot, -head.yRot, head.zRot));
	}

	/**
	 * Pets with a jump clip detect takeoff by comparing this frame's airborne flag with the one
	 * stored for the render id. Example: takeoff at tick 1000 stores 1040, so the jump clip plays
	 * through tick 1040 inclusive, then the base clip resumes. A missing entity counts as
	 * grounded.
	 */
	private static String animationFor(Minecraft client, AvatarRenderState state, ActiveEmote activeEmote, long currentTick) {
		String jumpAnimation = petJumpAnimation(activeEmote.type());
		if (jumpAnimation == null) {
			return activeEmote.type().animationName();
		}

		// Play the jump animation for a fixed time after the player leaves the ground
		Entity player = client.level.getEntity(state.id);
		int renderId = ClientEmoteState.renderId(state.id, activeEmote.type());
		boolean airborne = player != null && !player.onGround();
		boolean justJumped = airborne && !PET_WAS_AIRBORNE.getOrDefault(renderId, false);
		if (justJumped) {
			PET_JUMP_UNTIL.put(renderId, currentTick + PET_JUMP_TICKS);
		}
		PET_WAS_AIRBORNE.put(renderId, airborne);

		Long jumpUntil = PET_JUMP_UNTIL.get(renderId);
		// Landing early does not cut the jump clip short; only the stored end tick decides.
		if (jumpUntil != null && currentTick <= jumpUntil) {
			return jumpAnimation;
		}
		return activeEmote.type().animationName();
	}

	/**
	 * Only the turtle and slime pets have jump clips; null tells animationFor to use the base
	 * animation.
	 */
	private static String petJumpAnimation(EmoteType emoteType) {
		return switch (emoteType) {
			case SCHILDKROETEN_PET -> "wenn_springen";
			case SLIME_PET -> "wenn_spieler_springt";
			default -> null;
		};
	}
}
