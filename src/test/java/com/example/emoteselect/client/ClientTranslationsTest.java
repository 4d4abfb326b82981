/*
 * Checks that ClientTranslations.get fills in format arguments, returns the translated text for a
 * known key, and returns the key itself when no entry matches.
 */
package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ClientTranslationsTest {
    @Test
    void formatsArgumentsAndFallsBackToTheKey() {
        assertEquals("XYZ: 1 64 -3", ClientTranslations.get("hud.coords", 1, 64, -3));
        assertEquals("Menü öffnen", ClientTranslations.get("key.emoteselect.open"));
        assertEquals("gibt.es.nicht", ClientTranslations.get("gibt.es.nicht"));
    }
}
