// Stand-in for GeckoLib's AnimationController: asks its state handler each pass which animation to play; the
// animation starts over when it changes or after reset().
package com.geckolib.animation;

public class AnimationController {
    private final String name;
    private final AnimationStateHandler handler;
    private RawAnimation currentAnimation;
    private float startSeconds;

    public AnimationController(String name, AnimationStateHandler handler) {
        this.name = name;
        this.handler = handler;
    }

    public String getName() {
        return this.name;
    }

    public RawAnimation getCurrentRawAnimation() {
        return this.currentAnimation;
    }

    public void reset() {
        this.currentAnimation = null;
    }

    // Runs the handler at the given time; gives the seconds the current animation has been playing
    public float process(float seconds) {
        this.handler.handle(new AnimationState(seconds));
        return seconds - this.startSeconds;
    }

    public interface AnimationStateHandler {
        PlayState handle(AnimationState state);
    }

    /**
     * Only CONTINUE here; GeckoLib's PlayState also has STOP.
     */
    public enum PlayState {
        CONTINUE
    }

    public final class AnimationState {
        private final float seconds;

        private AnimationState(float seconds) {
            this.seconds = seconds;
        }

        public PlayState setAndContinue(RawAnimation animation) {
            if (!animation.equals(currentAnimation)) {
                currentAnimation = animation;
                startSeconds = this.seconds;
            }
            return PlayState.CONTINUE;
        }
    }
}
