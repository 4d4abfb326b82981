package net.fabricmc.fabric.api.resource.v1.pack;

// Stand-in for Fabric API's PackActivationType: whether a built-in pack starts selected.
public enum PackActivationType {
    NORMAL
}
