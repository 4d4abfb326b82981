package net.minecraft.client.renderer.state.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.shapes.VoxelShape;

// Stand-in for Minecraft's BlockOutlineRenderState: the targeted block and its shape.
public record BlockOutlineRenderState(BlockPos pos, VoxelShape shape) {
}
