/*
 * Colour themes for menus: each holds a German label, the top and bottom colours of the panel
 * gradient, an accent colour and a text colour, all as ARGB ints. next cycles in declaration order
 * and wraps from FOREST back to DARK.
 */
package com.example.emoteselect.client;

public enum MenuTheme {
    DARK("Dunkel", 0xF0070A12, 0xF0182034, 0xFF65C7FF, 0xFFFFFFFF),
    OCEAN("Ozean", 0xF0061A24, 0xF00B3A4A, 0xFF3DE0C8, 0xFFE8FFFB),
    SUNSET("Sonnenuntergang", 0xF01E0A12, 0xF0462034, 0xFFFF9F5C, 0xFFFFF1E6),
    FOREST("Wald", 0xF0071209, 0xF0183420, 0xFF75F0A6, 0xFFF0FFF4);

    private final String label;
    private final int panelTop;
    private final int panelBottom;
    private final int accent;
    private final int text;

    MenuTheme(String label, int panelTop, int panelBottom, int accent, int text) {
        this.label = label;
        this.panelTop = panelTop;
        this.panelBottom = panelBottom;
        this.accent = accent;
        this.text = text;
    }

    public MenuTheme next() {
        // Taking the modulo of values().length keeps the cycle closed however many themes are
        // declared.
        return values()[(ordinal() + 1) % values().length];
    }

    public String label() {
        return label;
    }

    public int panelTop() {
        return panelTop;
    }

    public int panelBottom() {
        return panelBottom;
    }

    public int accent() {
        return accent;
    }

    public int text() {
        return text;
    }
}
