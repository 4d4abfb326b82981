// Stand-in for Minecraft's LocatorBar: above the hotbar, a dot for each tracked waypoint within 60 degrees of the
// view. While connected, the waypoints tracked are the players of the client's level.
package net.minecraft.client.gui.contextualbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.mojang.datafixers.util.Either;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.waypoints.PartialTickSupplier;
import net.minecraft.world.waypoints.TrackedWaypoint;

public class LocatorBar {
    /**
     * One fixed dot sprite is used for every waypoint here; Minecraft's locator bar picks the
     * sprite by the waypoint's distance and adds up or down arrows.
     */
    private static final Identifier DOT = Identifier.withDefaultNamespace("hud/locator_bar_dot/default_0");
    private final Minecraft minecraft;

    public LocatorBar(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Entity entity = this.minecraft.player;
        if (entity == null || this.minecraft.getConnection() == null) {
            return;
        }
        Level level = entity.level();
        PartialTickSupplier partialTickSupplier = tracked -> deltaTracker.getGameTimeDeltaPartialTick(false);
        int top = graphics.guiHeight() - 29;
        List<TrackedWaypoint> waypoints = new ArrayList<>();
        for (Player player : level.players()) {
            waypoints.add(new TrackedWaypoint(Either.left(player.getUUID())));
        }
        waypoints.forEach(waypoint -> {
            if (Objects.equals(waypoint.id().left().orElse(null), entity.getUUID())) {
                return;
            }
            // In the front view the camera looks back at the player
            float cameraYRot = entity.getYRot() + (this.minecraft.options.getCameraType() == CameraType.THIRD_PERSON_FRONT ? 180.0F : 0.0F);
            double angle = waypoint.yawAngleToCamera(level, entity, cameraYRot, partialTickSupplier);
            if (angle > -61.0D && angle <= 60.0D) {
                int color = 0xFF000000 | waypoint.id().hashCode() & 0xFFFFFF;
                graphics.blitSprite(RenderPipelines.GUI_TEXTURED, DOT, (graphics.guiWidth() - 9) / 2 + (int) (angle * 173.0D / 2.0D / 60.0D), top - 2, 9, 9, color);
            }
        });
    }
}
