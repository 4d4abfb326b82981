/*
 * Quality levels for the ambient particles, each with a German label and a multiplier applied to
 * the particle count.
 */
package com.example.emoteselect.client;

public enum VisualQuality {
    LOW("Niedrig", 0.5F),
    MEDIUM("Mittel", 1.0F),
    HIGH("Hoch", 2.0F);

    private final String label;
    private final float particleMultiplier;

    VisualQuality(String label, float particleMultiplier) {
        this.label = label;
        this.particleMultiplier = particleMultiplier;
    }

    public VisualQuality next() {
        // Steps through the levels in declaration order and wraps around, so HIGH's next level is
        // LOW.
        return values()[(ordinal() + 1) % values().length];
    }

    public String label() {
        return label;
    }

    public float particleMultiplier() {
        return particleMultiplier;
    }
}
