// Stand-in for GeckoLib's GeoObjectRenderer: a render pass reads the model file's bones, lets the controllers pick
// the animation from the animation file, hands the bone snapshots to the caller and submits the posed model.
package com.geckolib.renderer;

import com.geckolib.animatable.SingletonGeoAnimatable;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.renderer.base.BoneSnapshots;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

public abstract class GeoObjectRenderer<T extends SingletonGeoAnimatable> {
    public abstract Identifier getModelResource(T animatable);

    public abstract Identifier getTextureResource(T animatable);

    public abstract Identifier getAnimationResource(T animatable);

    public void performRenderPass(T animatable, long renderId, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState,
            int packedLight, float seconds, BiConsumer<RenderPassInfo, BoneSnapshots> boneUpdater) {
        Identifier modelId = getModelResource(animatable);
        List<String> boneNames = new ArrayList<>();
        read(modelId).getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject().getAsJsonArray("bones")
                .forEach(bone -> boneNames.add(bone.getAsJsonObject().get("name").getAsString()));
        BoneSnapshots snapshots = new BoneSnapshots(boneNames);
        JsonObject animations = read(getAnimationResource(animatable)).getAsJsonObject("animations");
        String animation = null;
        float time = 0.0F;
        for (AnimationController controller : animatable.getAnimatableInstanceCache().getManagerForId(renderId).getAnimationControllers().values()) {
            time = controller.process(seconds);
            // The mod's animations have one stage: a loop runs on, a played-once animation holds its last frame
            RawAnimation.Stage stage = controller.getCurrentRawAnimation().stages().get(0);
            JsonObject data = animations.getAsJsonObject(stage.animationName());
            animation = data == null ? null : stage.animationName();
            if (data != null) {
                float length = data.get("animation_length").getAsFloat();
                time = stage.loop() ? time % length : Math.min(time, length);
            }
        }
        boneUpdater.accept(new RenderPassInfo(modelId, animation), snapshots);
        collector.submitCustomGeometry(poseStack, RenderTypes.entityCutoutNoCull(getTextureResource(animatable)),
                new GeoGeometry(modelId, animation, time, packedLight, snapshots.bones()));
    }

    private static JsonObject read(Identifier file) {
        String path = "/assets/" + file.getNamespace() + "/" + file.getPath();
        // This stub reads the model and animation JSON straight from the classpath on every pass,
        // whereas GeckoLib loads them into a cache during Minecraft's resource reload.
        try (Reader reader = new InputStreamReader(Objects.requireNonNull(GeoObjectRenderer.class.getResourceAsStream(path), "missing " + path), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public record RenderPassInfo(Identifier model, String animation) {
    }

    // What a pass submits: the model, the animation playing (null if the file lacks it) and for how long, the bone poses
    public record GeoGeometry(Identifier model, String animation, float animationSeconds, int packedLight, Map<String, BoneSnapshots.BoneSnapshot> bones) {
    }
}
