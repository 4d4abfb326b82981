// Stand-in for Minecraft's Packet: a vanilla packet, handled by the listener on the receiving side.
package net.minecraft.network.protocol;

public interface Packet<T> {
    void handle(T listener);
}
