/*
 * Poses the six humanoid model parts for a handful of emotes from hard-coded keyframe tracks,
 * using rotation only and linear interpolation between keyframes. apply looks up the emote's
 * Animation and maps each track's first value to one of six parts in the fixed order head, body,
 * right arm, left arm, right leg, left leg. applyTrack then sets that part's xRot, yRot and zRot
 * in radians for the given time. Emotes without an entry leave the parts untouched. The
 * Animation's loopFrom decides whether a finished track repeats from that time or freezes on its
 * last keyframe.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

public final class BlockbenchHumanoidAnimator {
    /**
     * Indices into the parts array built in apply; their order must match that array.
     */
    private static final int HEAD = 0;
    private static final int BODY = 1;
    private static final int RIGHT_ARM = 2;
    private static final int LEFT_ARM = 3;
    private static final int RIGHT_LEG = 4;
    private static final int LEFT_LEG = 5;
    /**
     * Any negative loopFrom disables looping, because applyTrack only loops when loopFrom >= 0.
     */
    private static final float NO_LOOP = -1.0F;
    // Each track: the part, then per keyframe its time in seconds and the x, y, z rotation in degrees
    private static final Map<EmoteType, Animation> ANIMATIONS = Map.of(
            EmoteType.KLATSCHEN, new Animation(0.25F,
                    new float[]{RIGHT_ARM, 0, 0, 0, 0, 0.25F, -75, 25, 0, 0.5F, -75, -20, 0, 0.75F, -75, 25, 0},
                    new float[]{LEFT_ARM, 0, 0, 0, 0, 0.25F, -75, -25, 0, 0.5F, -75, 20, 0, 0.75F, -75, -25, 0}),
            EmoteType.MINI_T_POSE, new Animation(NO_LOOP,
                    new float[]{RIGHT_ARM, 0, 0, 0, 0, 0.3F, 0, 0, 45, 1.2F, 0, 0, 45, 1.5F, 0, 0, 0},
                    new float[]{LEFT_ARM, 0, 0, 0, 0, 0.3F, 0, 0, -45, 1.2F, 0, 0, -45, 1.5F, 0, 0, 0}),
            EmoteType.WINKEN, new Animation(0.3F,
                    new float[]{RIGHT_ARM, 0, 0, 0, 0, 0.3F, 0, 0, 150, 0.6F, 0, 0, 120, 0.9F, 0, 0, 150}),
            EmoteType.I_LOVE_CHICKENNUGGET, new Animation(NO_LOOP,
                    new float[]{HEAD, 0, 0, 0, 0, 0.5F, 15, 0, 0, 1.5F, 15, 0, 0, 2.0F, -20, 0, 0},
                    new float[]{RIGHT_ARM, 0, 0, 0, 0, 0.5F, -65, -45, 0, 1.5F, -65, -45, 0, 2.0F, -160, 0, 30},
                    new float[]{LEFT_ARM, 0, 0, 0, 0, 0.5F, -65, 45, 0, 1.5F, -65, 45, 0, 2.0F, -160, 0, -30}),
            EmoteType.AUF_STUHL_SITZEN, new Animation(NO_LOOP,
                    new float[]{RIGHT_ARM, 0, 0, 0, 0, 0.5F, -30, 0, 5},
                    new float[]{LEFT_ARM, 0, 0, 0, 0, 0.5F, -30, 0, -5},
                    new float[]{RIGHT_LEG, 0, 0, 0, 0, 0.5F, -90, 10, 0},
                    new float[]{LEFT_LEG, 0, 0, 0, 0, 0.5F, -90, -10, 0}),
            EmoteType.HERSTELLUNG, new Animation(0.3F,
                    new float[]{HEAD, 0, 0, 0, 0, 0.3F, 30, 0, 0},
                    new float[]{RIGHT_ARM, 0, 0, 0, 0, 0.3F, -70, -15, 0, 0.6F, -40, -15, 0, 0.9F, -70, -15, 0},
                    new float[]{LEFT_ARM, 0, 0, 0, 0, 0.3F, -50, 20, 0}),
            EmoteType.BUCH_LESEN, new Animation(NO_LOOP,
                    new float[]{HEAD, 0, 0, 0, 0, 0.5F, 25, 0, 0},
                    new float[]{RIGHT_ARM, 0, 0, 0, 0, 0.5F, -55, -20, 0},
                    new float[]{LEFT_ARM, 0, 0, 0, 0, 0.5F, -55, 20, 0}),
            EmoteType.WEB_HANG, new Animation(NO_LOOP,
                    new float[]{RIGHT_ARM, 0, 0, 0, 0, 0.5F, -170, 0, 10},
                    new float[]{LEFT_ARM, 0, 0, 0, 0, 0.5F, -170, 0, -10},
                    new float[]{RIGHT_LEG, 0, 0, 0, 0, 0.5F, 10, 0, 5},
                    new float[]{LEFT_LEG, 0, 0, 0, 0, 0.5F, -10, 0, -5}),
            EmoteType.ANBETEN, new Animation(0.0F,
                    new float[]{HEAD, 0, 0, 0, 0, 1.0F, 35, 0, 0, 2.0F, 0, 0, 0},
                    new float[]{BODY, 0, 0, 0, 0, 1.0F, 25, 0, 0, 2.0F, 0, 0, 0},
                    new float[]{RIGHT_ARM, 0, -160, 0, 10, 1.0F, -110, 0, 10, 2.0F, -160, 0, 10},
                    new float[]{LEFT_ARM, 0, -160, 0, -10, 1.0F, -110, 0, -10, 2.0F, -160, 0, -10},
                    new float[]{RIGHT_LEG, 0, 90, 0, 0},
                    new float[]{LEFT_LEG, 0, 90, 0, 0}));

    private BlockbenchHumanoidAnimator() {
    }

    public static void apply(ModelPart head, ModelPart body, ModelPart rightArm, ModelPart leftArm, ModelPart rightLeg,
            ModelPart leftLeg, EmoteType type, float seconds) {
        // Emotes with no entry in the map leave the model parts exactly as the caller set them.
        Animation animation = ANIMATIONS.get(type);
        if (animation == null) {
            return;
        }
        ModelPart[] parts = {head, body, rightArm, leftArm, rightLeg, leftLeg};
        for (float[] track : animation.tracks()) {
            // Tracks are independent and each uses its own last keyframe as its end. In ANBETEN,
            // for example, the single-keyframe leg tracks end at 0, never loop, and hold 90
            // degrees from the start.
            applyTrack(parts[(int) track[0]], track, seconds, animation.loopFrom());
        }
    }

    private static void applyTrack(ModelPart part, float[] track, float seconds, float loopFrom) {
        // Each keyframe takes four floats after the part index, so the last keyframe starts four
        // from the end. For example, a length of 17 (four keyframes at 1, 5, 9, 13) gives last =
        // 13.
        int last = track.length - 4;
        float end = track[last];
        // After the last keyframe a looping animation repeats from loopFrom, any other one holds its last pose
        float time = loopFrom >= 0.0F && seconds > end && end > loopFrom
                ? loopFrom + (seconds - loopFrom) % (end - loopFrom)
                : Math.min(seconds, end);
        // Advances while time is past the next keyframe, leaving key on the keyframe that starts
        // the current segment. Example: WINKEN at 0.45 s stops at the 0.3 keyframe, so next is
        // 0.6, delta is (0.45 - 0.3) / 0.3 = 0.5, and zRot is 135 degrees.
        int key = 1;
        while (key < last && time > track[key + 4]) {
            key += 4;
        }
        int next = Math.min(key + 4, last);
        // next equals key only on the last keyframe, which gives a fixed pose without dividing by
        // zero. The clamp keeps delta within 0..1.
        float delta = next == key ? 0.0F : Mth.clamp((time - track[key]) / (track[next] - track[key]), 0.0F, 1.0F);
        float toRadians = (float) Math.PI / 180.0F;
        part.xRot = Mth.lerp(delta, track[key + 1], track[next + 1]) * toRadians;
        part.yRot = Mth.lerp(delta, track[key + 2], track[next + 2]) * toRadians;
        part.zRot = Mth.lerp(delta, track[key + 3], track[next + 3]) * toRadians;
    }

    /**
     * Varargs record holding one float array per animated part; loopFrom is shared by all of its
     * tracks.
     */
    private record Animation(float loopFrom, float[]... tracks) {
    }
}
