// Stand-in for Minecraft's LevelResource: a part of a saved world's folder, named by its path in that folder
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource ROOT = new LevelResource(".");
}
