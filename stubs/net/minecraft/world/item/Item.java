package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

// Stand-in for Minecraft's Item: an id, a durability (0 = not damageable) and the block it places, if any.
public record Item(String id, int maxDamage, Block block) {
    public ItemStack getDefaultInstance() {
        return new ItemStack(this, 1);
    }
}
