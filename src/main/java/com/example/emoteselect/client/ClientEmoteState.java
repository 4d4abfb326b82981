/*
 * Client-side record, keyed by entity id, of which emote each entity plays and which cosmetics it
 * wears. play sends a cosmetic into the entity's worn map, where different cosmetics coexist, and
 * anything else into the single playing slot, replacing the previous emote. get drops a finished
 * play-once emote at the moment it is queried; nothing here runs on a timer. The classification
 * helpers sort emotes into cosmetic, particle, nametag style or modifier, wing and exclusive-pet
 * groups using fixed sets and id prefixes.
 */
package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ClientEmoteState {
    /**
     * The four nametag styles; every other nametag_ constant counts as a modifier.
     */
    private static final List<EmoteType> NAMETAG_STYLES = List.of(
            EmoteType.NAMETAG_RAINBOW, EmoteType.NAMETAG_OUTLINE, EmoteType.NAMETAG_GOLD, EmoteType.NAMETAG_ICE);
    // Entity id -> the emote it plays, and the cosmetics it wears
    private static final Map<Integer, ActiveEmote> PLAYING = new HashMap<>();
    /**
     * stop removes an entity's inner map once its last cosmetic is gone, so stopping never leaves
     * an empty map behind.
     */
    private static final Map<Integer, Map<EmoteType, ActiveEmote>> WORN = new HashMap<>();

    private ClientEmoteState() {
    }

    public static void play(int entityId, EmoteType emote, long gameTime) {
        ActiveEmote active = new ActiveEmote(emote, gameTime);
        // Replaying a worn cosmetic overwrites its start tick, while a non-cosmetic replaces
        // whatever emote was playing.
        if (isCosmetic(emote)) {
            WORN.computeIfAbsent(entityId, id -> new EnumMap<>(EmoteType.class)).put(emote, active);
        } else {
            PLAYING.put(entityId, active);
        }
    }

    /**
     * Clears only the playing emote; worn cosmetics stay.
     */
    public static void stop(int entityId) {
        PLAYING.remove(entityId);
    }

    public static void stop(int entityId, EmoteType emote) {
        if (isCosmetic(emote)) {
            Map<EmoteType, ActiveEmote> worn = WORN.get(entityId);
            if (worn != null && worn.remove(emote) != null && worn.isEmpty()) {
                WORN.remove(entityId);
            }
        } else {
            // Removes the entry only if the given emote is the one playing, so stopping a
            // different emote leaves the current one running.
            PLAYING.computeIfPresent(entityId, (id, active) -> active.type() == emote ? null : active);
        }
    }

    public static ActiveEmote get(int entityId, long gameTime) {
        ActiveEmote active = PLAYING.get(entityId);
        // Uses partial tick 0, so a 3-second once-emote started at tick 100 is dropped from tick
        // 160 on, since 60 / 20 = 3.
        if (active != null && !active.type().infinite() && active.elapsedSeconds(gameTime, 0.0F) >= active.type().seconds()) {
            PLAYING.remove(entityId);
            return null;
        }
        return active;
    }

    public static ActiveEmote getCosmetic(int entityId, EmoteType emote, long gameTime) {
        Map<EmoteType, ActiveEmote> worn = WORN.get(entityId);
        return worn == null ? null : worn.get(emote);
    }

    public static Iterable<ActiveEmote> getCosmetics(int entityId, long gameTime) {
        Map<EmoteType, ActiveEmote> worn = WORN.get(entityId);
        // Returns a copy, so callers can iterate it while play or stop change the underlying map.
        return worn == null ? List.of() : List.copyOf(worn.values());
    }

    public static boolean isRealCosmeticActive(int entityId, EmoteType emote, long gameTime) {
        return isCosmetic(emote) && getCosmetic(entityId, emote, gameTime) != null;
    }

    // One GeckoLib animation instance per entity and emote
    public static int renderId(int entityId, EmoteType emote) {
        // Combines entity and emote into one id using the 45 constants, e.g. entity 3 with ordinal
        // 5 gives 3 * 45 + 5 = 140. The result is distinct for each pair because ordinals stay
        // below 45.
        return entityId * EmoteType.values().length + emote.ordinal();
    }

    public static boolean isCosmetic(EmoteType emote) {
        return switch (emote) {
            case HUHN_COSMETIC, STROHHUT, ROTE_JACKE, LAVA_WINGS, ENGEL_FLUEGEL, BEE_PET, SCHILDKROETEN_PET, SLIME_PET,
                    KANINCHEN_PET, ENGELS_RING -> true;
            // Every constant whose id starts with particle_ or nametag_ also counts as a cosmetic.
            default -> isParticleCosmetic(emote) || isNametagCosmetic(emote);
        };
    }

    public static boolean isParticleCosmetic(EmoteType emote) {
        return emote.id().startsWith("particle_");
    }

    public static boolean isNametagCosmetic(EmoteType emote) {
        return emote.id().startsWith("nametag_");
    }

    public static boolean isNametagStyleCosmetic(EmoteType emote) {
        return NAMETAG_STYLES.contains(emote);
    }

    public static boolean isNametagModifierCosmetic(EmoteType emote) {
        return isNametagCosmetic(emote) && !isNametagStyleCosmetic(emote);
    }

    public static boolean isWingCosmetic(EmoteType emote) {
        return emote == EmoteType.LAVA_WINGS || emote == EmoteType.ENGEL_FLUEGEL;
    }

    public static boolean isExclusivePetCosmetic(EmoteType emote) {
        return emote == EmoteType.SLIME_PET || emote == EmoteType.KANINCHEN_PET;
    }

    public static List<EmoteType> nametagCosmetics() {
        return NAMETAG_STYLES;
    }
}
