/*
 * The four screen corners a HUD widget can be anchored to, each with a German label; next wraps
 * from RIGHT_BOTTOM back to LEFT_TOP.
 */
package com.example.emoteselect.client;

public enum UiPosition {
    LEFT_TOP("Links oben"),
    RIGHT_TOP("Rechts oben"),
    LEFT_BOTTOM("Links unten"),
    RIGHT_BOTTOM("Rechts unten");

    private final String label;

    UiPosition(String label) {
        this.label = label;
    }

    public UiPosition next() {
        return values()[(ordinal() + 1) % values().length];
    }

    public String label() {
        return label;
    }
}
