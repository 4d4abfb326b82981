// Stand-in for Minecraft's AgeableMob: a mob whose negative age counts up to adulthood.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class AgeableMob extends LivingEntity {
    private int age;

    public AgeableMob(Level level, String name, float maxHealth) {
        super(level, name, maxHealth);
    }

    public int getAge() {
        return this.age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isBaby() {
        return this.age < 0;
    }
}
