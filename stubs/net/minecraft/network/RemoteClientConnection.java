// Stand-in for the connection to another player's game client outside this JVM: records what reaches it,
// and sends payloads to the server as that client would.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public class RemoteClientConnection implements Connection {
    public final List<Object> received = new ArrayList<>();
    public ServerPlayer player;
    private final Set<Identifier> receivers;

    public RemoteClientConnection(CustomPacketPayload.Type<?>... receivers) {
        this.receivers = Stream.of(receivers).map(CustomPacketPayload.Type::id).collect(Collectors.toSet());
    }

    public <T> List<T> received(Class<T> type) {
        return this.received.stream().filter(type::isInstance).map(type::cast).toList();
    }

    public void send(CustomPacketPayload payload) {
        ServerPlayNetworking.receive(this.player, payload);
    }

    @Override
    public boolean canReceive(CustomPacketPayload.Type<?> type) {
        return this.receivers.contains(type.id());
    }

    @Override
    public void receive(CustomPacketPayload payload) {
        this.received.add(payload);
    }

    @Override
    public void receive(Packet<ClientPacketListener> packet) {
        this.received.add(packet);
    }
}
