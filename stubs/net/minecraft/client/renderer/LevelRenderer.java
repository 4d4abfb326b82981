// Stand-in for Minecraft's LevelRenderer: extracts a frame's state from the client (camera at the local player's
// eyes, the targeted block) and submits the entities, then the block outline, into a recording collector.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.BlockOutlineRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LevelRenderer {
    /**
     * A full cube stands for every block here; Minecraft outlines the targeted block's own shape
     * from its state.
     */
    private static final VoxelShape BLOCK = new VoxelShape(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D);
    private final Minecraft minecraft;
    private final AvatarRenderer avatarRenderer = new AvatarRenderer();

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void renderLevel(SubmitNodeCollector collector) {
        if (this.minecraft.player == null || this.minecraft.level == null) {
            return;
        }
        LevelRenderState state = new LevelRenderState();
        // Standing eye height of a player
        state.cameraRenderState.pos = new Vec3(this.minecraft.player.getX(), this.minecraft.player.getY() + 1.62D, this.minecraft.player.getZ());
        if (this.minecraft.hitResult instanceof BlockHitResult hit && !this.minecraft.level.getBlockState(hit.getBlockPos()).isAir()) {
            state.blockOutlineRenderState = new BlockOutlineRenderState(hit.getBlockPos(), BLOCK);
        }
        PoseStack poseStack = new PoseStack();
        submitEntities(poseStack, state, collector);
        submitBlockOutline(poseStack, collector, state);
    }

    private void submitEntities(PoseStack poseStack, LevelRenderState state, SubmitNodeCollector collector) {
        Vec3 camera = state.cameraRenderState.pos;
        float partialTick = this.minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        // There is no frustum or distance culling here: every entity of the level is submitted.
        for (Entity entity : this.minecraft.level.entities()) {
            // In first person the camera sits inside the local player, which is not drawn
            if (entity == this.minecraft.player && this.minecraft.options.getCameraType() == CameraType.FIRST_PERSON) {
                continue;
            }
            poseStack.pushPose();
            poseStack.translate(entity.getX() - camera.x, entity.getY() - camera.y, entity.getZ() - camera.z);
            if (entity instanceof AbstractClientPlayer player) {
                this.avatarRenderer.submit(this.avatarRenderer.extractRenderState(player, partialTick), poseStack, collector);
            } else if (!entity.isInvisible()) {
                // Each other visible entity becomes one named placeholder model, where Minecraft
                // hands it to its own entity renderer.
                collector.submitModel(poseStack, "entity " + entity.getName().getString(), 0xFFFFFFFF);
            }
            poseStack.popPose();
        }
    }

    // Vanilla: the targeted block's shape in translucent black
    private void submitBlockOutline(PoseStack poseStack, SubmitNodeCollector collector, LevelRenderState state) {
        BlockOutlineRenderState outline = state.blockOutlineRenderState;
        if (outline == null) {
            return;
        }
        Vec3 camera = state.cameraRenderState.pos;
        poseStack.pushPose();
        poseStack.translate(outline.pos().getX() - camera.x, outline.pos().getY() - camera.y, outline.pos().getZ() - camera.z);
        collector.submitShapeOutline(poseStack, outline.shape(), RenderTypes.lines(), 0x66000000, 1.0F, false);
        poseStack.popPose();
    }
}
