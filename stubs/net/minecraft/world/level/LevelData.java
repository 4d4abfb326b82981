// Stand-in for Minecraft's LevelData: the level's game time.
package net.minecraft.world.level;

public class LevelData {
    long gameTime;

    public long getGameTime() {
        return this.gameTime;
    }
}
