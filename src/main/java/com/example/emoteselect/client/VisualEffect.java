/*
 * Names the ambient particle effects that can be switched on, each with a fixed lowercase id and a
 * German label.
 */
package com.example.emoteselect.client;

public enum VisualEffect {
    FIREFLIES("fireflies", "Glühwürmchen"),
    FALLING_LEAVES("falling_leaves", "Fallende Blätter"),
    SNOW("snow", "Schnee"),
    ASH("ash", "Asche");

    private final String id;
    private final String label;

    VisualEffect(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String id() {
        return id;
    }

    public String label() {
        return label;
    }
}
