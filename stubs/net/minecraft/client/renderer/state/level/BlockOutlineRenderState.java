// Stand-in for Minecraft's BlockOutlineRenderState: the targeted block and its shape.
package net.minecraft.client.renderer.state.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockOutlineRenderState(BlockPos pos, VoxelShape shape) {
}
