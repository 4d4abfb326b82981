// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server end of one player's connection.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundAwardStatsPacket;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.StatsCounter;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    public final Connection connection;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.connection = connection;
        this.player = player;
        player.connection = this;
    }

    /**
     * PERFORM_RESPAWN does nothing here, unlike Minecraft, which respawns the player.
     */
    public void handleClientCommand(ServerboundClientCommandPacket packet) {
        if (packet.action() == ServerboundClientCommandPacket.Action.REQUEST_STATS) {
            StatsCounter stats = new StatsCounter();
            stats.copyFrom(this.player.getStats());
            this.connection.receive(new ClientboundAwardStatsPacket(stats));
        }
    }
}
