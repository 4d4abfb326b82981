// Stand-in for Fabric Loader's FabricLoader: the loaded mods by id (Chat Heads among them, as its stand-in is there).
package net.fabricmc.loader.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    /**
     * This stub starts out knowing only minecraft, plus chat_heads when its class is present,
     * whereas Fabric Loader knows every mod it discovered.
     */
    private FabricLoader() {
        addMod("minecraft", "Minecraft");
        if (FabricLoader.class.getResource("/dzwdz/chat_heads/ChatHeads.class") != null) {
            addMod("chat_heads", "Chat Heads");
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public void addMod(String id, String name) {
        this.mods.put(id, new ModContainer(new ModContainer.Metadata(id, name)));
    }

    public boolean isModLoaded(String id) {
        return this.mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(this.mods.get(id));
    }

    public record ModContainer(Metadata getMetadata) {
        public record Metadata(String getId, String getName) {
        }
    }
}
