// Stand-in for Minecraft's ContainerInput: the kinds of slot clicks the mod sends.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP, QUICK_MOVE, PICKUP_ALL
}
