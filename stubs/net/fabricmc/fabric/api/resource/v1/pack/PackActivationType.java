// Stand-in for Fabric API's PackActivationType: whether a built-in pack starts selected.
package net.fabricmc.fabric.api.resource.v1.pack;

public enum PackActivationType {
    /**
     * Fabric's also has DEFAULT_ENABLED and ALWAYS_ENABLED.
     */
    NORMAL
}
