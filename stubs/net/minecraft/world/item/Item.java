// Stand-in for Minecraft's Item: an id, a durability (0 = not damageable) and the block it places, if any.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public record Item(String id, int maxDamage, Block block) {
    public ItemStack getDefaultInstance() {
        return new ItemStack(this, 1);
    }
}
