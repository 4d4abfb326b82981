// Stand-in for Minecraft's Connection: the pipe from the server to one player's game client
// (ClientPacketListener for the client in this JVM, RemoteClientConnection for a client elsewhere).
package net.minecraft.network;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface Connection {
    // The client registered a receiver for this payload type
    boolean canReceive(CustomPacketPayload.Type<?> type);

    // A payload arrives at the client, already read back through its codec
    void receive(CustomPacketPayload payload);

    void receive(Packet<ClientPacketListener> packet);
}
