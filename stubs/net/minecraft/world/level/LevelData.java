// Stand-in for Minecraft's LevelData: the level's game time and time of day.
package net.minecraft.world.level;

public class LevelData {
    long gameTime;
    long dayTime;

    public long getGameTime() {
        return this.gameTime;
    }

    public long getDayTime() {
        return this.dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }
}
