// Stand-in for Minecraft's Stats: the custom statistics the HUD reads.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;

public final class Stats {
    public static final Identifier DEATHS = Identifier.withDefaultNamespace("deaths");
    public static final Identifier PLAYER_KILLS = Identifier.withDefaultNamespace("player_kills");
    public static final Identifier WALK_ONE_CM = Identifier.withDefaultNamespace("walk_one_cm");
    public static final StatType CUSTOM = new StatType();

    private Stats() {
    }

    public static final class StatType {
        /**
         * This makes a new Stat each call, where Minecraft reuses one per id.
         */
        public Stat<Identifier> get(Identifier id) {
            return new Stat<>(id);
        }
    }
}
