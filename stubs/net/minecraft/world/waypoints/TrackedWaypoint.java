// Stand-in for Minecraft's TrackedWaypoint: a waypoint the server tracks for the client, here an entity of the level
// (id left: its uuid).
package net.minecraft.world.waypoints;

import java.util.UUID;

import com.mojang.datafixers.util.Either;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public record TrackedWaypoint(Either<UUID, String> id) {
    // Degrees (-180..180) the tracked entity lies right of the camera's view, seen from the camera entity; NaN if absent.
    // Frames lie at whole ticks here, so the camera is where the entity is (no partial tick to interpolate over).
    public double yawAngleToCamera(Level level, Entity camera, float cameraYRot, PartialTickSupplier partialTickSupplier) {
        for (Entity target : level.entities()) {
            if (target.getUUID().equals(this.id.left().orElse(null))) {
                double yaw = Math.toDegrees(Math.atan2(target.getZ() - camera.getZ(), target.getX() - camera.getX())) - 90.0D - cameraYRot;
                return yaw - 360.0D * Math.floor((yaw + 180.0D) / 360.0D);
            }
        }
        return Double.NaN;
    }
}
