// Stand-in for GeckoLib's RawAnimation: the stages (animation name and how it plays) to run one after another.
package com.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public record RawAnimation(List<Stage> stages) {
    public static RawAnimation begin() {
        return new RawAnimation(new ArrayList<>());
    }

    public RawAnimation thenLoop(String animationName) {
        this.stages.add(new Stage(animationName, true));
        return this;
    }

    public RawAnimation thenPlayAndHold(String animationName) {
        this.stages.add(new Stage(animationName, false));
        return this;
    }

    public record Stage(String animationName, boolean loop) {
    }
}
