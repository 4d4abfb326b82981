/*
 * Holds one GeckoLib animatable shared by every emote model, with per-render-id animation state
 * kept in a singleton instance cache. Before each render pass the caller stores the emote and
 * optional animation name in thread-locals. The single "hotdog" controller reads them to choose
 * the clip and whether it loops or plays once. The caller then clears both values.
 */
package com.example.emoteselect.client.render;

import com.example.emoteselect.EmoteType;
import com.geckolib.animatable.SingletonGeoAnimatable;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;

public final class HotdogAnimatable implements SingletonGeoAnimatable {
	public static final HotdogAnimatable INSTANCE = new HotdogAnimatable();

	/**
	 * Thread-local, so the controller callback reads whatever the render code on the same thread
	 * set just before the pass; null means nothing was set.
	 */
	private static final ThreadLocal<EmoteType> CURRENT_EMOTE = new ThreadLocal<>();
	private static final ThreadLocal<String> CURRENT_ANIMATION = new ThreadLocal<>();

	private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

	private HotdogAnimatable() {
	}

	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController("hotdog", state -> {
			EmoteType emote = CURRENT_EMOTE.get();
			String animationName = CURRENT_ANIMATION.get();
			// An explicit animation name wins; otherwise the emote's own name is used, and with no
			// emote at all the HOTDOG clip plays.
			if (animationName == null) {
				animationName = emote != null ? emote.animationName() : EmoteType.HOTDOG.animationName();
			}
			// Wings, pets, the web hang and the halo loop; everything else plays once and holds the last frame
			RawAnimation animation = emote == EmoteType.LAVA_WINGS || emote == EmoteType.ENGEL_FLUEGEL ||
					emote == EmoteType.BEE_PET || emote == EmoteType.SCHILDKROETEN_PET ||
					emote == EmoteType.SLIME_PET || emote == EmoteType.KANINCHEN_PET ||
					emote == EmoteType.WEB_HANG || emote == EmoteType.ENGELS_RING
					? RawAnimation.begin().thenLoop(animationName)
					: RawAnimation.begin().thenPlayAndHold(animationName);
			// setAndContinue keeps the controller active on every frame, so a held or looping clip
			// keeps being applied.
			return state.setAndContinue(animation);
		}));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	/**
	 * Resetting every controller of the manager for this render id makes the next pass start its
	 * clip from the first frame.
	 */
	public void resetAnimation(int renderId) {
		this.cache.getManagerForId(renderId).getAnimationControllers().values().forEach(AnimationController::reset);
	}

	public void setCurrentEmote(EmoteType emote) {
		CURRENT_EMOTE.set(emote);
	}

	public void setCurrentAnimation(String animationName) {
		CURRENT_ANIMATION.set(animationName);
	}

	/**
	 * Both values are removed, so a later pass on this thread cannot pick up a stale emote or
	 * animation name.
	 */
	public void clearCurrentEmote() {
		CURRENT_EMOTE.remove();
		CURRENT_ANIMATION.remove();
	}

	public EmoteType currentEmote() {
		EmoteType emote = CURRENT_EMOTE.get();
		// Falls back to HOTDOG when no emote has been set, matching the controller's default.
		return emote != null ? emote : EmoteType.HOTDOG;
	}

}
