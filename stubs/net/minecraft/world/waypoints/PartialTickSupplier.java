package net.minecraft.world.waypoints;

import net.minecraft.world.entity.Entity;

// Stand-in for Minecraft's PartialTickSupplier: how far an entity is between two ticks.
public interface PartialTickSupplier {
    float apply(Entity entity);
}
