package net.minecraft.world.level;

// Stand-in for Minecraft's LevelData: the level's game time.
public class LevelData {
    long gameTime;

    public long getGameTime() {
        return this.gameTime;
    }
}
