/*
 * Renders the local player through the player renderer and inspects what the GeckoLib layer
 * submitted. The tests check model and texture ids, animation name and time, bone poses copied
 * from the player model, shoulder mirroring, a jump-triggered animation, invisibility and a rig
 * offset. Tests start emotes with play(), advance time with ticks(), and read the submission
 * through frame() or geometry(). Each test runs on a freshly joined client from ClientFixture.
 */
package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.emoteselect.EmoteType;
import com.geckolib.renderer.GeoObjectRenderer.GeoGeometry;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

// Custom-geometry emotes and cosmetics through HotdogEmoteLayer (as the client registers it on the player
// renderer) and the GeckoLib stand-in.
class HotdogEmoteLayerTest extends ClientFixture {
    /**
     * The model that frame() poses is read back through getModel() and compared with the submitted
     * bones.
     */
    final AvatarRenderer renderer = new AvatarRenderer();

    void ticks(int count) {
        for (int i = 0; i < count; i++) {
            // Each level tick advances the game time that emote progress is measured against.
            mc.level.tick();
        }
    }

    void play(EmoteType emote) {
        // The emote starts at the current game time, so later ticks() count from zero.
        ClientEmoteState.play(mc.player.getId(), emote, mc.level.getGameTime());
    }

    // One frame of the player renderer: the model posed (PlayerModelMixin), then its layers; what GeckoLib submitted
    List<SubmitNodeCollector.CustomGeometry> frame(PoseStack poseStack) {
        SubmitNodeCollector collector = new SubmitNodeCollector();
        // A partial tick of 0 pins the frame to the current whole tick.
        this.renderer.submit(this.renderer.extractRenderState(mc.player, 0.0F), poseStack, collector);
        return collector.customGeometry;
    }

    GeoGeometry geometry() {
        List<SubmitNodeCollector.CustomGeometry> submitted = frame(new PoseStack());
        // Exactly one geometry per frame is expected while an emote or cosmetic is active.
        assertEquals(1, submitted.size());
        return (GeoGeometry) submitted.get(0).geometry();
    }

    static Vector3f rotation(ModelPart part) {
        return new Vector3f(part.xRot, part.yRot, part.zRot);
    }

    @Test
    void hotdogModelPosedFromPlayerModel() {
        // A non-zero pitch gives the head an xRot, so the sign flip checked below can be seen.
        mc.player.setXRot(30.0F);
        play(EmoteType.HOTDOG);
        ticks(10);
        SubmitNodeCollector.CustomGeometry submitted = frame(new PoseStack()).get(0);
        GeoGeometry hotdog = (GeoGeometry) submitted.geometry();
        assertEquals("emoteselect:geckolib/models/hotdog.geo.json", hotdog.model().toString());
        assertEquals("entity_cutout_no_cull emoteselect:textures/geckolib/hotdog.png", submitted.renderType().name());
        assertEquals(EmoteType.HOTDOG.animationName(), hotdog.animation());
        assertEquals(List.of("bipedHead", "bipedBody", "bipedRightArm", "bipedLeftArm", "bipedRightLeg", "bipedLeftLeg"), List.copyOf(hotdog.bones().keySet()));
        var model = this.renderer.getModel();
        assertEquals(-0.35F, model.rightArm.yRot);
        assertEquals(rotation(model.rightArm), hotdog.bones().get("bipedRightArm").rotation);
        assertEquals(rotation(model.leftLeg), hotdog.bones().get("bipedLeftLeg").rotation);
        // The head's x and y rotations are negated and z is kept, while the arm and leg bones are
        // copied unchanged.
        assertEquals(new Vector3f(-model.head.xRot, -model.head.yRot, model.head.zRot), hotdog.bones().get("bipedHead").rotation);
        // 10 + 30 ticks are 2 seconds at 20 ticks per second, yet the animation time stays at 1.0.
        ticks(30);
        assertEquals(1.0F, geometry().animationSeconds(), 1.0E-4F, "played once, then holds its last frame");
    }

    @Test
    void turtlePetOnRightShoulderIsMirrored() {
        play(EmoteType.SCHILDKROETEN_PET);
        PoseStack poseStack = new PoseStack();
        // The right-shoulder setting mirrors the pet on x (m00 = -1). The same pose stack is back
        // to identity afterwards, so the layer pops everything it pushes.
        EmoteSelectPreferences.setTurtlePetRightShoulder(true);
        assertEquals(-1.0F, frame(poseStack).get(0).pose().m00());
        assertEquals(new Matrix4f(), poseStack.last().pose());
        EmoteSelectPreferences.setTurtlePetRightShoulder(false);
        assertEquals(1.0F, frame(poseStack).get(0).pose().m00());
        assertEquals("schildkroeten_pet", geometry().animation());
    }

    @Test
    void slimePetJumpsForFortyTicks() {
        play(EmoteType.SLIME_PET);
        assertEquals("slime_pet", geometry().animation());
        // Pressing jump and ticking once switches to the jump animation at time 0.
        mc.options.keyJump.press();
        ticks(1);
        GeoGeometry jump = geometry();
        assertEquals("wenn_spieler_springt", jump.animation());
        assertEquals(0.0F, jump.animationSeconds(), "the controller starts the jump from its beginning");
        mc.options.keyJump.release();
        // After release, 40 more ticks still show the jump, and the next tick returns to the idle
        // slime_pet animation.
        ticks(40);
        assertEquals("wenn_spieler_springt", geometry().animation());
        ticks(1);
        assertEquals("slime_pet", geometry().animation());
    }

    @Test
    void invisiblePlayerSubmitsNothing() {
        play(EmoteType.HOTDOG);
        // An invisible player makes the layer submit nothing at all.
        mc.player.setInvisible(true);
        assertTrue(frame(new PoseStack()).isEmpty());
    }

    @Test
    void webHangMovesRigAndWeb() {
        play(EmoteType.WEB_HANG);
        ticks(5);
        GeoGeometry web = geometry();
        assertEquals("web_hang", web.animation());
        // The rig is moved but not rotated, the web bone gets its own offset, and the arm still
        // follows the player model.
        assertEquals(new Vector3f(), web.bones().get("bipedRig").rotation);
        assertEquals(new Vector3f(0.0F, 46.0F, -2.0F), web.bones().get("bipedRig").translation);
        assertEquals(new Vector3f(0.0F, -36.0F, 0.0F), web.bones().get("bone").translation);
        assertEquals(rotation(this.renderer.getModel().rightArm), web.bones().get("bipedRightArm").rotation);
    }
}
