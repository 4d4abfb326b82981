// Stand-in for Minecraft's AgeableMob: a mob whose negative age counts up to adulthood; a client only knows baby (-1) or not (1).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class AgeableMob extends LivingEntity {
    private int age;

    public AgeableMob(Level level, String name, float maxHealth) {
        super(level, name, maxHealth);
    }

    public int getAge() {
        return level().isClientSide() ? (this.age < 0 ? -1 : 1) : this.age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isBaby() {
        return this.age < 0;
    }
}
