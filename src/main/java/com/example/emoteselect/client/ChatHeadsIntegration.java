package com.example.emoteselect.client;

import dzwdz.chat_heads.ChatHeads;

import net.fabricmc.loader.api.FabricLoader;

public final class ChatHeadsIntegration {
    private ChatHeadsIntegration() {
    }

    // Only touch the Chat Heads class when that mod is installed
    public static void sync() {
        if (FabricLoader.getInstance().isModLoaded("chat_heads")) {
            ChatHeads.enabled = EmoteSelectPreferences.isUiWidgetEnabled(UiWidget.CHAT_HEADS.id());
        }
    }
}
