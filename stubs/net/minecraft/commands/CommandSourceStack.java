// Stand-in for Minecraft's CommandSourceStack: the player who runs a server command.
package net.minecraft.commands;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final MinecraftServer server;

    public CommandSourceStack(ServerPlayer player, MinecraftServer server) {
        this.player = player;
        this.server = server;
    }

    /**
     * Returns the stored player even when it is null, where Minecraft throws when the source is
     * not a player.
     */
    public ServerPlayer getPlayerOrException() {
        return this.player;
    }

    public MinecraftServer getServer() {
        return this.server;
    }
}
