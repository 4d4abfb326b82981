// Stand-in for Minecraft's MobEffectInstance: an effect with amplifier and remaining ticks (-1 = infinite).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    private final Holder<MobEffect> effect;
    private final int amplifier;
    private int duration;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public Holder<MobEffect> getEffect() {
        return this.effect;
    }

    public int getAmplifier() {
        return this.amplifier;
    }

    public int getDuration() {
        return this.duration;
    }

    public boolean isInfiniteDuration() {
        return this.duration == -1;
    }

    public boolean showIcon() {
        return true;
    }

    // Counts one tick down; true once the effect has run out
    public boolean tick() {
        return !isInfiniteDuration() && --this.duration <= 0;
    }

    @Override
    public int compareTo(MobEffectInstance other) {
        return Integer.compare(other.duration, this.duration);
    }
}
