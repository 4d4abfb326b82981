// Stand-in for Minecraft's MobEffects: a few effects, found by id.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

/**
 * Holders land only in BY_ID here; Minecraft registers effects in its registry.
 */
public final class MobEffects {
    public static final Map<String, Holder<MobEffect>> BY_ID = new LinkedHashMap<>();
    public static final Holder<MobEffect> SPEED = register("speed", MobEffectCategory.BENEFICIAL, 0x33EBFF);
    public static final Holder<MobEffect> POISON = register("poison", MobEffectCategory.HARMFUL, 0x87A363);

    private MobEffects() {
    }

    private static Holder<MobEffect> register(String id, MobEffectCategory category, int color) {
        Holder<MobEffect> holder = new Holder<>(ResourceKey.create(id), new MobEffect(category, color));
        BY_ID.put(id, holder);
        return holder;
    }
}
