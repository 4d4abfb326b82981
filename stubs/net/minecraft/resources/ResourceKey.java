// Stand-in for Minecraft's ResourceKey: the id of a registry entry such as a dimension or biome.
package net.minecraft.resources;

/**
 * Holds no registry, unlike Minecraft: keys of different registries with the same id are equal
 * here.
 */
public record ResourceKey<T>(Identifier identifier) {
    public static <T> ResourceKey<T> create(String id) {
        String[] parts = id.contains(":") ? id.split(":", 2) : new String[]{"minecraft", id};
        return new ResourceKey<>(Identifier.fromNamespaceAndPath(parts[0], parts[1]));
    }
}
