// Stand-in for Minecraft's integrated server: its levels, players and commands; tasks run at once (one thread).
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.Commands;
import net.minecraft.network.RemoteClientConnection;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands(Commands.CommandSelection.INTEGRATED);
    private final Path worldDirectory;

    // The world saved under the game directory's saves/<worldName>
    public MinecraftServer(String worldName) {
        this.worldDirectory = Minecraft.getInstance().gameDirectory.toPath().resolve("saves").resolve(worldName);
        // Only these three dimensions exist, unlike Minecraft, which also creates levels for
        // datapack dimensions.
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            this.levels.put(dimension, new ServerLevel(this, dimension));
        }
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return this.levels.get(dimension);
    }

    public Collection<ServerLevel> getAllLevels() {
        return this.levels.values();
    }

    public PlayerList getPlayerList() {
        return this.playerList;
    }

    public Commands getCommands() {
        return this.commands;
    }

    public Path getWorldPath(LevelResource resource) {
        return this.worldDirectory.resolve(resource.id());
    }

    public void execute(Runnable task) {
        task.run();
    }

    // Another player joins from a game client outside this JVM that registered receivers for the given payload types
    public RemoteClientConnection join(String name, ResourceKey<Level> dimension, CustomPacketPayload.Type<?>... clientReceivers) {
        RemoteClientConnection connection = new RemoteClientConnection(clientReceivers);
        connection.player = new ServerPlayer(getLevel(dimension), name);
        this.playerList.placeNewPlayer(connection, connection.player);
        return connection;
    }

    // The Minecraft client of this JVM joins in the overworld: as this integrated server, or (serverData given) as a multiplayer server
    public ServerPlayer joinLocal(String name, ServerData serverData) {
        Minecraft minecraft = Minecraft.getInstance();
        ServerPlayer player = new ServerPlayer(getLevel(Level.OVERWORLD), name);
        minecraft.level = new ClientLevel(Level.OVERWORLD);
        minecraft.player = new LocalPlayer(minecraft.level, name);
        minecraft.player.setId(player.getId());
        minecraft.player.setUUID(player.getUUID());
        minecraft.level.addEntity(minecraft.player);
        ClientPacketListener listener = new ClientPacketListener(minecraft, player);
        minecraft.setConnection(listener, serverData == null ? this : null, serverData);
        this.playerList.placeNewPlayer(listener, player);
        listener.tick();
        return player;
    }

    // A player leaves; for the local client's player the client is back at the title screen (no player, level or connection)
    public void leave(ServerPlayer player) {
        this.playerList.remove(player);
        Minecraft minecraft = Minecraft.getInstance();
        if (player.connection.connection == minecraft.getConnection()) {
            minecraft.setConnection(null, null, null);
            minecraft.player = null;
            minecraft.level = null;
        }
    }
}
