// Stand-in for Minecraft's SubmitNodeCollector: records what is submitted, with the pose's translation and scale.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.joml.Vector3f;

public class SubmitNodeCollector {
    public record Submission(String kind, String what, int color, float width, float x, float y, float z, float scale) {
        @Override
        public String toString() {
            return String.format(java.util.Locale.ROOT, "%s %s colour %08X width %.1f at (%.2f, %.2f, %.2f) scale %.3f",
                    this.kind, this.what, this.color, this.width, this.x, this.y, this.z, this.scale);
        }
    }

    private final List<Submission> submissions = new ArrayList<>();

    public List<Submission> submissions() {
        return this.submissions;
    }

    /**
     * The translucent flag is ignored here.
     */
    public void submitShapeOutline(PoseStack poseStack, VoxelShape shape, RenderType renderType, int color, float width, boolean translucent) {
        record(poseStack, "outline", renderType.name() + " " + shape, color, width);
    }

    public void submitModel(PoseStack poseStack, String model, int color) {
        record(poseStack, "model", model, color, 0.0F);
    }

    public void submitText(PoseStack poseStack, String text, int color) {
        record(poseStack, "text", text, color, 0.0F);
    }

    public record CustomGeometry(org.joml.Matrix4f pose, RenderType renderType, Object geometry) {
    }

    public final List<CustomGeometry> customGeometry = new ArrayList<>();

    // What a custom renderer (GeckoLib) draws, with the whole pose matrix
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, Object geometry) {
        this.customGeometry.add(new CustomGeometry(new org.joml.Matrix4f(poseStack.last().pose()), renderType, geometry));
    }

    /**
     * Only the pose's translation and its Y scale are kept, so rotations and uneven scaling leave
     * no trace in a submission; Minecraft keeps the whole pose for drawing.
     */
    private void record(PoseStack poseStack, String kind, String what, int color, float width) {
        Vector3f at = poseStack.last().pose().getTranslation(new Vector3f());
        Vector3f scale = poseStack.last().pose().getScale(new Vector3f());
        this.submissions.add(new Submission(kind, what, color, width, at.x, at.y, at.z, scale.y));
    }
}
