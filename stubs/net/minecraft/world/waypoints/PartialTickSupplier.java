// Stand-in for Minecraft's PartialTickSupplier: how far an entity is between two ticks.
package net.minecraft.world.waypoints;

import net.minecraft.world.entity.Entity;

public interface PartialTickSupplier {
    float apply(Entity entity);
}
