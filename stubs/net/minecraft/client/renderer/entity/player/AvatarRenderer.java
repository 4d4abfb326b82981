// Stand-in for Minecraft's AvatarRenderer: extracts a player's render state, poses the model, submits the body
// (its pose as text) and then every layer; mods add layers through Fabric's registration callback.
package net.minecraft.client.renderer.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class AvatarRenderer implements RenderLayerParent<AvatarRenderState, PlayerModel> {
    private static final int FULL_BRIGHT = 0xF000F0;
    private final PlayerModel model = new PlayerModel();
    private final List<RenderLayer<AvatarRenderState, PlayerModel>> layers = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public AvatarRenderer() {
        LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderers(this,
                layer -> this.layers.add((RenderLayer<AvatarRenderState, PlayerModel>) layer));
    }

    @Override
    public PlayerModel getModel() {
        return this.model;
    }

    public AvatarRenderState extractRenderState(AbstractClientPlayer player, float partialTick) {
        AvatarRenderState state = new AvatarRenderState();
        state.id = player.getId();
        state.name = player.getName().getString();
        state.isInvisible = player.isInvisible();
        state.xRot = player.getXRot();
        // The walk speed is the horizontal motion per tick times 4, capped at 1, so 0.1 blocks a
        // tick gives 0.4; Minecraft reads it from the entity's walk animation state instead.
        state.walkAnimationSpeed = Math.min(1.0F, (float) Math.hypot(player.getDeltaMovement().x, player.getDeltaMovement().z) * 4.0F);
        state.walkAnimationPos = (player.level().getGameTime() + partialTick) * state.walkAnimationSpeed;
        return state;
    }

    public void submit(AvatarRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
        this.model.setupAnim(state);
        if (!state.isInvisible) {
            collector.submitModel(poseStack, "player " + state.name + " head" + angles(this.model.head) + " body" + angles(this.model.body)
                    + " rightArm" + angles(this.model.rightArm) + " leftArm" + angles(this.model.leftArm)
                    + " rightLeg" + angles(this.model.rightLeg) + " leftLeg" + angles(this.model.leftLeg), 0xFFFFFFFF);
        }
        // The body turns with the head here, so the head's yaw against the body is 0
        for (RenderLayer<AvatarRenderState, PlayerModel> layer : this.layers) {
            layer.submit(poseStack, collector, FULL_BRIGHT, state, 0.0F, state.xRot);
        }
    }

    private static String angles(ModelPart part) {
        return String.format(Locale.ROOT, "(%.2f %.2f %.2f)", part.xRot, part.yRot, part.zRot);
    }
}
