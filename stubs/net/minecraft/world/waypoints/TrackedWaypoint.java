package net.minecraft.world.waypoints;

import java.util.UUID;

import com.mojang.datafixers.util.Either;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// Stand-in for Minecraft's TrackedWaypoint: a waypoint the server tracks for the client, here an entity of the level
// (id left: its uuid).
public record TrackedWaypoint(Either<UUID, String> id) {
    // Degrees the tracked entity lies to the right of the camera's view (-180..180); NaN when it is not in the level
    public double yawAngleToCamera(Level level, Entity camera, PartialTickSupplier partialTickSupplier) {
        for (Entity target : level.entities()) {
            if (this.id.left().orElse(null) != null && this.id.left().get().equals(target.getUUID())) {
                // The camera between its last and current position
                double back = 1.0D - partialTickSupplier.apply(camera);
                Vec3 eye = camera.position();
                double yaw = Math.toDegrees(Math.atan2(target.getZ() - eye.z + camera.getDeltaMovement().z * back,
                        target.getX() - eye.x + camera.getDeltaMovement().x * back)) - 90.0D - camera.getYRot();
                return yaw - 360.0D * Math.floor((yaw + 180.0D) / 360.0D);
            }
        }
        return Double.NaN;
    }
}
