// Stand-in for Minecraft's ServerboundClientCommandPacket: the client asks for its statistics.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public record ServerboundClientCommandPacket(Action action) implements Packet<ServerGamePacketListenerImpl> {
    @Override
    public void handle(ServerGamePacketListenerImpl listener) {
        listener.handleClientCommand(this);
    }

    public enum Action {
        REQUEST_STATS
    }
}
