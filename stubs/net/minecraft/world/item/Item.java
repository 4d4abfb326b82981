// Stand-in for Minecraft's Item: an id and a durability (0 = not damageable).
package net.minecraft.world.item;

public record Item(String id, int maxDamage) {
    public ItemStack getDefaultInstance() {
        return new ItemStack(this, 1);
    }
}
