// Stand-in for Minecraft's Identifier: a namespaced id such as "emoteselect:emote_request".
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    /**
     * Nothing is checked here, where Minecraft throws on invalid characters.
     */
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    public String getNamespace() {
        return this.namespace;
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public String toString() {
        return this.namespace + ":" + this.path;
    }
}
