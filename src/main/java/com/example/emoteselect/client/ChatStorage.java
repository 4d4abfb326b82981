/*
 * Keeps each account's private chat history on disk as pretty-printed JSON, one file per account
 * under config/emoteselect-chat. Both public methods call load() first, and it reads the file only
 * when the playing account's UUID differs from the one last loaded, so switching accounts swaps
 * the whole in-memory map. add() appends to a partner's message list and then rewrites the entire
 * file. messages() looks a partner up by UUID first and by name second. All state is static, and
 * I/O errors are dropped without a report.
 */
package com.example.emoteselect.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;

public final class ChatStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    // Partner uuid -> conversation, for the account that is playing
    private static Map<String, Conversation> conversations = new LinkedHashMap<>();
    /**
     * Key of the account whose history conversations holds; path() names the file after it, so
     * save() writes to the account that was loaded last.
     */
    private static String loadedKey = "";

    private ChatStorage() {
    }

    public static void add(String partnerUuid, String partnerName, String senderName, String message, String screenshotName, long timestamp, boolean incoming) {
        load();
        Conversation old = conversations.get(partnerUuid);
        // A new partner gets a fresh list, while an existing partner's list is appended in place.
        // The record is rebuilt only to store the partnerName passed this time.
        List<Message> messages = old == null ? new ArrayList<>() : old.messages();
        messages.add(new Message(senderName, message, screenshotName, timestamp, incoming));
        conversations.put(partnerUuid, new Conversation(partnerName, messages));
        // Each add rewrites the whole file, so the cost grows with the stored history.
        save();
    }

    // The conversation with a partner, found by uuid or by name
    public static List<Message> messages(String partner) {
        load();
        Conversation conversation = conversations.get(partner);
        if (conversation == null) {
            // The name match ignores case and takes the first match in insertion order, so if two
            // UUIDs share a name, the one added first wins.
            conversation = conversations.values().stream()
                    .filter(candidate -> candidate.partnerName().equalsIgnoreCase(partner)).findFirst().orElse(null);
        }
        // The result is an unmodifiable copy, so callers can't change the stored list, and later
        // adds don't show up in a result taken earlier.
        return conversation == null ? List.of() : List.copyOf(conversation.messages());
    }

    private static void load() {
        Minecraft client = Minecraft.getInstance();
        // Without a player, such as in the menus, everything goes to the "default" file.
        String key = client.player == null ? "default" : client.player.getUUID().toString();
        if (key.equals(loadedKey)) {
            return;
        }
        loadedKey = key;
        // The map is cleared before reading, so a missing or unreadable file leaves an empty
        // history rather than the previous account's.
        conversations = new LinkedHashMap<>();
        Path path = path();
        if (!Files.isRegularFile(path)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            Map<String, Conversation> read = GSON.fromJson(reader, new TypeToken<LinkedHashMap<String, Conversation>>() { }.getType());
            // Gson gives null for an empty file, and the empty map then stays.
            if (read != null) {
                conversations = read;
            }
        } catch (Exception exception) {
            // Kept beside the new history, as the next save writes over the file
            try {
                // For example, a broken <uuid>.json is copied to <uuid>.json.bak; a later failure
                // replaces that backup.
                Files.copy(path, path.resolveSibling(loadedKey + ".json.bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ignored) {
            }
        }
    }

    private static void save() {
        Path path = path();
        try {
            // Creates the config/emoteselect-chat folder on the first save.
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                GSON.toJson(conversations, writer);
            }
        } catch (IOException ignored) {
        }
    }

    private static Path path() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config").resolve("emoteselect-chat").resolve(loadedKey + ".json");
    }

    public record Message(String senderName, String message, String screenshotName, long timestamp, boolean incoming) {
    }

    private record Conversation(String partnerName, List<Message> messages) {
    }
}
