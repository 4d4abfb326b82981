package com.example.emoteselect.client;

import com.example.emoteselect.EmoteType;

public record ActiveEmote(EmoteType type, long startTick) {
    private static final Settings SETTINGS = new Settings(true, true);

    // Every emote stops when the player moves or gets hit (worn cosmetics are never the playing emote)
    public Settings settings() {
        return SETTINGS;
    }

    public float elapsedSeconds(long gameTime, float partialTick) {
        return Math.max(0.0F, (gameTime - startTick + partialTick) / 20.0F);
    }

    // 0..1 over one run: loops start over, hold and play-once emotes stay at 1 after their length
    public float progress(long gameTime, float partialTick) {
        float progress = elapsedSeconds(gameTime, partialTick) / type.seconds();
        return type.loops() ? progress % 1.0F : Math.min(progress, 1.0F);
    }

    public record Settings(boolean disableOnMove, boolean disableOnHit) {
    }
}
