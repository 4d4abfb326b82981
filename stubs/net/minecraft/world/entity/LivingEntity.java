// Stand-in for Minecraft's LivingEntity: health, effects and equipment.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health;
    private final float maxHealth;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    public LivingEntity(Level level, String name, float maxHealth) {
        super(level, name);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public float getHealth() {
        return this.health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(this.maxHealth, health));
    }

    public float getMaxHealth() {
        return this.maxHealth;
    }

    public boolean isDeadOrDying() {
        return this.health <= 0.0F;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return this.effects.values();
    }

    /**
     * Replaces any instance of the same effect outright, where Minecraft merges the two and keeps
     * the stronger or longer one.
     */
    public void addEffect(MobEffectInstance effect) {
        this.effects.put(effect.getEffect(), effect);
    }

    @Override
    public void tick() {
        super.tick();
        this.effects.values().removeIf(MobEffectInstance::tick);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return this.equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        this.equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }
}
