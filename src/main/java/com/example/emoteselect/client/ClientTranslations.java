/*
 * Looks up display strings by key from one bundled JSON language file, loaded on first use and
 * then cached in a static map. get falls back to the key itself when the key is missing. It
 * formats the text with String.format in the root locale only when arguments are passed.
 */
package com.example.emoteselect.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

public final class ClientTranslations {
    private static final String LANGUAGE_FILE = "/assets/emoteselect/lang/de_de.json";
    private static Map<String, String> translations;

    private ClientTranslations() {
    }

    public static String get(String key, Object... args) {
        // A missing key comes back unchanged, e.g. "hud.chat_from" would be shown as is.
        String text = translations().getOrDefault(key, key);
        return args.length == 0 ? text : String.format(Locale.ROOT, text, args);
    }

    /**
     * Synchronized so the file is read once even if two threads ask at the same time. A missing
     * resource or an IOException caches an empty map, and the load is not retried.
     */
    private static synchronized Map<String, String> translations() {
        if (translations == null) {
            try (InputStream stream = ClientTranslations.class.getResourceAsStream(LANGUAGE_FILE)) {
                translations = stream == null ? Map.of() : new Gson().fromJson(
                        new InputStreamReader(stream, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() { }.getType());
            } catch (IOException exception) {
                translations = Map.of();
            }
        }
        return translations;
    }
}
