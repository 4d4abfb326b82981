// Stand-in for Minecraft's HumanoidRenderState: what a humanoid model is posed from (head pitch in degrees, limb swing).
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState {
    public float xRot;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
}
