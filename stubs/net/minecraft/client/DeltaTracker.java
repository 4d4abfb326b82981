// Stand-in for Minecraft's DeltaTracker: how far the current frame lies between two ticks. The stand-in game paints
// frames only between whole ticks, so a frame always lies right at the last tick.
package net.minecraft.client;

public class DeltaTracker {
    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return 0.0F;
    }
}
