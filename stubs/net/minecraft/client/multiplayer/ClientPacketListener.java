// Stand-in for Minecraft's ClientPacketListener: the client end of the connection to the server (in this JVM);
// also the Fabric client command dispatcher, and each tick the players the server reports.
package net.minecraft.client.multiplayer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundAwardStatsPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

public class ClientPacketListener implements Connection {
    private final Minecraft minecraft;
    private final ServerPlayer player;
    private final Map<UUID, PlayerInfo> playerInfos = new HashMap<>();
    private final CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();

    public ClientPacketListener(Minecraft minecraft, ServerPlayer player) {
        this.minecraft = minecraft;
        this.player = player;
        ClientCommandRegistrationCallback.EVENT.invoker().register(this.commands, null);
    }

    // The server's side of this client's player
    public ServerPlayer serverPlayer() {
        return this.player;
    }

    public PlayerInfo getPlayerInfo(UUID uuid) {
        return this.playerInfos.get(uuid);
    }

    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) {
        this.player.getServer().execute(() -> ((Packet<ServerGamePacketListenerImpl>) packet).handle(this.player.connection));
    }

    // A typed command without its slash: a client command if the client knows it, else sent to the server
    public void sendCommand(String command) {
        try {
            this.commands.execute(command, new FabricClientCommandSource(this.minecraft));
        } catch (CommandSyntaxException e) {
            this.player.getServer().getCommands().performPrefixedCommand(this.player.createCommandSourceStack(), command);
        }
    }

    public void handleAwardStats(ClientboundAwardStatsPacket packet) {
        this.minecraft.player.getStats().copyFrom(packet.stats());
    }

    @Override
    public boolean canReceive(CustomPacketPayload.Type<?> type) {
        return ClientPlayNetworking.hasReceiver(type);
    }

    @Override
    public void receive(CustomPacketPayload payload) {
        ClientPlayNetworking.receive(payload);
    }

    @Override
    public void receive(Packet<ClientPacketListener> packet) {
        packet.handle(this);
    }

    // What the movement and player-list packets carry: this client's moves go to the server; the other players on
    // the server become PlayerInfos, and those in this level RemotePlayers (same id and uuid) that follow their server entities.
    public void tick() {
        ClientLevel level = this.minecraft.level;
        this.player.setPos(this.minecraft.player.getX(), this.minecraft.player.getY(), this.minecraft.player.getZ());
        this.player.setYRot(this.minecraft.player.getYRot());
        this.player.setXRot(this.minecraft.player.getXRot());
        this.player.setOnGround(this.minecraft.player.onGround());
        this.playerInfos.clear();
        for (ServerPlayer other : this.player.getServer().getPlayerList().getPlayers()) {
            this.playerInfos.put(other.getUUID(), new PlayerInfo(other));
        }
        for (AbstractClientPlayer seen : level.players()) {
            if (seen instanceof RemotePlayer && this.player.level().getEntity(seen.getId()) == null) {
                level.removeEntity(seen);
            }
        }
        for (ServerPlayer other : this.player.level().players()) {
            if (other == this.player) {
                continue;
            }
            Entity seen = level.getEntity(other.getId());
            if (seen == null) {
                seen = new RemotePlayer(level, other.getName().getString());
                seen.setId(other.getId());
                seen.setUUID(other.getUUID());
                level.addEntity(seen);
            }
            RemotePlayer remote = (RemotePlayer) seen;
            remote.setPos(other.getX(), other.getY(), other.getZ());
            remote.setYRot(other.getYRot());
            remote.setXRot(other.getXRot());
            remote.setOnGround(other.onGround());
            remote.setHealth(other.getHealth());
        }
    }
}
