/*
 * Font styles for menus, each with a German label; next cycles in declaration order and wraps from
 * BOLD back to NORMAL.
 */
package com.example.emoteselect.client;

public enum MenuFont {
    NORMAL("Normal"),
    SHADOW("Schatten"),
    BOLD("Fett");

    private final String label;

    MenuFont(String label) {
        this.label = label;
    }

    public MenuFont next() {
        return values()[(ordinal() + 1) % values().length];
    }

    public String label() {
        return label;
    }
}
