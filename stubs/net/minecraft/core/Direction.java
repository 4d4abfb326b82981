// Stand-in for Minecraft's Direction: the horizontal facing of an entity.
package net.minecraft.core;

public enum Direction {
    SOUTH, WEST, NORTH, EAST;

    public static Direction fromYRot(double yRot) {
        return values()[Math.floorMod((int) Math.floor(yRot / 90.0D + 0.5D), 4)];
    }

    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
