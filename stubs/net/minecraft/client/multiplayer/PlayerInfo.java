// Stand-in for Minecraft's PlayerInfo: what the server tells the client about one player on it (skin, ping).
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.PlayerSkin;

public class PlayerInfo {
    private final ServerPlayer player;

    PlayerInfo(ServerPlayer player) {
        this.player = player;
    }

    public PlayerSkin getSkin() {
        return PlayerSkin.forName(this.player.getName().getString());
    }

    public int getLatency() {
        return this.player.connection.connection.latency();
    }
}
