// Stand-in for Blaze3D's PoseStack: a stack of JOML pose matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        this.poses.push(new Pose(new Matrix4f()));
    }

    public void pushPose() {
        this.poses.push(new Pose(new Matrix4f(last().pose())));
    }

    public void popPose() {
        this.poses.pop();
    }

    public Pose last() {
        return this.poses.peek();
    }

    public void translate(double x, double y, double z) {
        last().pose().translate((float) x, (float) y, (float) z);
    }

    public void scale(float x, float y, float z) {
        last().pose().scale(x, y, z);
    }

    /**
     * Only the pose matrix; Minecraft's Pose also keeps a normal matrix.
     */
    public record Pose(Matrix4f pose) {
    }
}
