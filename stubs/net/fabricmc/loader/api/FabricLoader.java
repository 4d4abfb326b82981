// Stand-in for Fabric Loader's FabricLoader: the loaded mods by id.
package net.fabricmc.loader.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private FabricLoader() {
        addMod("minecraft", "Minecraft");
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
