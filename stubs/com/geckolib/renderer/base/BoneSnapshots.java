// Stand-in for GeckoLib's BoneSnapshots: the pose of each bone of a model during one render pass.
package com.geckolib.renderer.base;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.joml.Vector3f;

public class BoneSnapshots {
    private final Map<String, BoneSnapshot> bones = new LinkedHashMap<>();

    public BoneSnapshots(Iterable<String> boneNames) {
        boneNames.forEach(name -> this.bones.put(name, new BoneSnapshot()));
    }

    public void ifPresent(String boneName, Consumer<BoneSnapshot> consumer) {
        BoneSnapshot snapshot = this.bones.get(boneName);
        if (snapshot != null) {
            consumer.accept(snapshot);
        }
    }

    public Map<String, BoneSnapshot> bones() {
        return this.bones;
    }

    public static class BoneSnapshot {
        public final Vector3f rotation = new Vector3f();
        public final Vector3f translation = new Vector3f();

        public void setRotation(float x, float y, float z) {
            this.rotation.set(x, y, z);
        }

        public void setTranslation(float x, float y, float z) {
            this.translation.set(x, y, z);
        }
    }
}
