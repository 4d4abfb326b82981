package net.minecraft.world.phys;

// Stand-in for Minecraft's HitResult: what the crosshair points at.
public abstract class HitResult {
}
