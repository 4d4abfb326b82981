// Stand-in for Minecraft's HumanoidRenderState: what a humanoid model is posed from (head angles in degrees, limb swing).
package net.minecraft.client.renderer.entity.state;

public class HumanoidRenderState {
    public float yRot;
    public float xRot;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
}
