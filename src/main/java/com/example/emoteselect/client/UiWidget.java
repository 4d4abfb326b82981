/*
 * Lists the client features the player can toggle, most of them HUD widgets, each with a German
 * display label. The lowercase id serves as the preference key, and for three of the constants it
 * is also the folder and name of a built-in resource pack.
 */
package com.example.emoteselect.client;

import java.util.Locale;

public enum UiWidget {
    FPS("FPS"),
    PING("Ping"),
    CPS("CPS"),
    COORDS("Koordinaten"),
    SPEED("Geschwindigkeit"),
    DIRECTION("Richtung"),
    BIOME("Biom"),
    WEATHER("Wetter"),
    ARMOR("Rüstung"),
    TOOL("Werkzeug"),
    TOTEMS("Totems"),
    DEATHS("Tode"),
    KILLS("Kills"),
    GAME_TIME("Spielzeit"),
    WORLD_PLAY_TIME("Weltspielzeit"),
    REAL_TIME("Echtzeit"),
    TPS("TPS"),
    DISTANCE("Distanz"),
    AFK_TIMER("AFK-Timer"),
    BLOCK_INFO("Block-Info"),
    BLOCK_OUTLINE("Block-Umriss"),
    XP_BAR("XP-Leiste"),
    POTIONS("Tränke"),
    TIMER("Timer"),
    DAMAGE_NUMBERS("Schadenszahlen"),
    KEYSTROKES("Tastenanzeige"),
    CHAT_HEADS("Chat Heads"),
    VISUAL_TOOL_DURABILITY("Werkzeug-Haltbarkeit"),
    RECOVERED_RESOURCEPACK("Recovered Resourcepack"),
    KUPFERTOOL_OXIDIERUNG("Kupfertool-Oxidierung"),
    PLAYER_HEAD_LOCATORBAR("Spielerköpfe in der Locator Bar"),
    LOCATOR_BAR("Locator Bar"),
    CUSTOM_GLINT("Eigener Glanz"),
    STATISTICS("Statistiken");

    private final String label;

    UiWidget(String label) {
        this.label = label;
    }

    /**
     * Lowercases with Locale.ROOT so the id stays the same whatever the system language is;
     * KUPFERTOOL_OXIDIERUNG gives kupfertool_oxidierung.
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String label() {
        return label;
    }
}
