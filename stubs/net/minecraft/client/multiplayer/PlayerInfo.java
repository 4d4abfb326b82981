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

    // Every client of the stand-in server is in this JVM or recorded: the keep-alive round trip takes no time
    public int getLatency() {
        return 0;
    }
}
