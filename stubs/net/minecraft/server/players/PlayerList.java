// Stand-in for Minecraft's PlayerList: the players on the server; places joining players and removes leaving ones.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return this.players;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : this.players) {
            if (player.getName().getString().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public void placeNewPlayer(Connection connection, ServerPlayer player) {
        new ServerGamePacketListenerImpl(connection, player);
        this.players.add(player);
        player.level().addEntity(player);
        // Listeners get null for the packet sender here, unlike Fabric API, which passes a sender
        // that reaches the joining player.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, null, this.server);
    }

    public void remove(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, this.server);
        player.level().removeEntity(player);
        this.players.remove(player);
    }
}
