// Stand-in for Minecraft's HumanoidModel: six parts, posed each frame like vanilla (head pitch, arm and leg swing).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

public class HumanoidModel {
    public final ModelPart head = new ModelPart();
    public final ModelPart body = new ModelPart();
    public final ModelPart rightArm = new ModelPart();
    public final ModelPart leftArm = new ModelPart();
    public final ModelPart rightLeg = new ModelPart();
    public final ModelPart leftLeg = new ModelPart();

    public void setupAnim(HumanoidRenderState state) {
        reset(this.head, 0.0F, 0.0F);
        reset(this.body, 0.0F, 0.0F);
        reset(this.rightArm, -5.0F, 2.0F);
        reset(this.leftArm, 5.0F, 2.0F);
        reset(this.rightLeg, -1.9F, 12.0F);
        reset(this.leftLeg, 1.9F, 12.0F);
        // Only the head's pitch is set; Minecraft's model also turns the head by the state's yaw.
        this.head.xRot = (float) Math.toRadians(state.xRot);
        float swing = (float) Math.cos(state.walkAnimationPos * 0.6662F) * state.walkAnimationSpeed;
        this.rightArm.xRot = -swing;
        this.leftArm.xRot = swing;
        this.rightLeg.xRot = swing * 1.4F;
        this.leftLeg.xRot = -swing * 1.4F;
    }

    private static void reset(ModelPart part, float x, float y) {
        part.x = x;
        part.y = y;
        part.z = 0.0F;
        part.xRot = 0.0F;
        part.yRot = 0.0F;
        part.zRot = 0.0F;
    }
}
