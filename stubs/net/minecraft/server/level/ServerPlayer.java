// Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection and statistics.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private final StatsCounter stats = new StatsCounter();

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return level().getServer();
    }

    public StatsCounter getStats() {
        return this.stats;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, getServer());
    }
}
