// Stand-in for Minecraft's MobEffect: category and colour.
package net.minecraft.world.effect;

public record MobEffect(MobEffectCategory category, int color) {
    public MobEffectCategory getCategory() {
        return this.category;
    }

    public int getColor() {
        return this.color;
    }
}
